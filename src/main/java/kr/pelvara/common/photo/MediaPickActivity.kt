/*
 * Shows the device's media grouped into albums and hands a picked item back to the caller. A
 * storage permission request comes first. The media list is then loaded through FlowableKt and
 * turned into a combined "ALL" album plus one album per folder. Those albums are shown in a
 * RecyclerView. Tapping an album starts MediaListActivity for a result, and a successful result is
 * passed straight back through setResult before this activity finishes.
 */
package kr.pelvara.common.photo

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatting.presenter.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.tbruyelle.rxpermissions3.RxPermissions
import kr.pelvara.common.R
import media.AlbumDto
import media.MediaRepository
import app.dialog.GridSpacingItemDecoration
import app.util.DensityHelper
import app.util.FlowableKt
import kr.pelvara.common.utils.showToast

class MediaPickActivity : BaseActivity() {
    companion object {
        /**
         * Shared by openAlbum and onActivityResult, so only results from MediaListActivity are
         * forwarded.
         */
        private const val REQUEST_MEDIA_PICK = 0

        private const val KEY_SELECTED_MEDIA = "key.selected.media"

        fun getSelectedMediaKey(): String {
            return KEY_SELECTED_MEDIA
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick returns early, which leaves this album list open so the user
        // can choose another album.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_MEDIA_PICK -> {
                // The child's data Intent is handed back unchanged, so the caller reads the
                // selection from the same extras that MediaListActivity put in it.
                setResult(android.app.Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_pick)

        setTitle(R.string.title_media_pick)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(
                0,
                DensityHelper.dpToPx(1f).toInt()
            )
        )

        // Albums load only after the permission request emits its result, and the granted flag is
        // passed on to loadAlbums.
        RxPermissions(this)
            .request(
                *if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                } else {
                    @Suppress("DEPRECATION")
                    arrayOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            )
            .subscribe(::loadAlbums)
    }

    /**
     * Inner so that a row tap can call the activity's openAlbum.
     */
    inner class AlbumAdapter(
        private val albums: List<AlbumDto>
    ) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
            return AlbumViewHolder(parent)
        }

        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            // Every bind sets the thumbnail, both texts and the click listener again, since a
            // recycled row still carries the previous album's values.
            holder.itemView.apply {
                val album = albums[position]
                Glide.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(album.thumbnailImageUri)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.imageViewThumbnail))

                findViewById<TextView>(R.id.textViewAlbumName).text = album.albumName
                findViewById<TextView>(R.id.textViewMediaCount).text = album.medias.size.toString()

                setOnClickListener {
                    openAlbum(album, it)
                }
            }
        }

        inner class AlbumViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_album, parent, false)
        )

        override fun getItemCount(): Int {
            return albums.size
        }
    }

    private fun loadAlbums(permission: Boolean?) {
        FlowableKt.subscribeOnIoBindFlowable(MediaRepository.loadMedias(), this)
            .map { medias ->
                buildAlbums(medias)
            }
            .subscribe(::showAlbums, ::onLoadError)
    }

    /**
     * Null or empty input gives no albums, so nothing is listed rather than an empty "ALL" entry.
     * Otherwise the result starts with an album of every media. It is followed by one album per
     * folder, in order of first appearance, each using its first item's uri as thumbnail. Example:
     * a(f1), b(f2), c(f1) gives ALL[a,b,c], f1[a,c], f2[b].
     */
    private fun buildAlbums(medias: List<MediaEntity>?): List<AlbumDto> {
        if (medias == null || medias.isEmpty()) {
            return emptyList()
        }

        val allMediaAlbum = AlbumDto(
            "ALL",
            getString(R.string.view_all),
            medias[0].uri,
            medias
        )

        return listOf(
            allMediaAlbum,
            *medias.groupBy {
                it.folderId
            }.map {
                // folderId and folderName must be non-null here; otherwise !! throws inside map
                // and the error reaches onLoadError.
                it.value[0].run {
                    AlbumDto(
                        folderId!!,
                        folderName!!,
                        uri,
                        it.value
                    )
                }
            }.toTypedArray()
        )
    }

    /**
     * Each emission of the media stream replaces the adapter with a freshly built album list.
     */
    private fun showAlbums(albums: List<AlbumDto>) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).adapter = AlbumAdapter(albums)
    }

    /**
     * On failure the progress bar is hidden, no list is shown and a toast says so.
     */
    private fun onLoadError(e: Throwable) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE
        showToast(R.string.media_load_failed)
    }

    private fun openAlbum(album: AlbumDto, view: View) {
        // Only the album name and id are passed, not its media list; for the combined album the id
        // is the literal "ALL".
        val intent = Intent(
            this,
            MediaListActivity::class.java
        ).apply {
            putExtra(MediaListActivity.keys.albumNameKey, album.albumName)
            putExtra(MediaListActivity.keys.albumIdKey, album.albumId)
        }

        startActivityForResult(
            intent,
            REQUEST_MEDIA_PICK
        )
    }
}
