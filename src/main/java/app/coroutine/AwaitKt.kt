package app.coroutine

import kotlinx.coroutines.Job

/**
 * Suspends until every given job has completed, joining them one after another.
 */
suspend fun joinAll(vararg jobs: Job) {

    // The jobs already run concurrently, so joining them in order still finishes when the slowest
    // one completes.
    jobs.forEach {
        it.join()
    }

}
