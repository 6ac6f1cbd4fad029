/*
 * Shows a grid of avatars fetched from the default provider and lets the user pick one. onCreate
 * sets up the grid, then loads the list inside launchWithProgress. It shows a notice dialog and
 * then installs the adapter. Tapping a cell sends updateAvatar for that avatar's id. On a non-null
 * response body it posts AvatarSelectedEvent with the link, saves the gender name under
 * "last.gender2" and closes the screen.
 */
package kr.pelvara.common.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonApp
import app.dialog.GridSpacingItemDecoration
import bus.RxBus
import app.model.AvatarSelectedEvent
import app.util.DensityHelper
import app.util.getDefaultProvider
import app.util.launchWithProgress
import app.util.PrefUtils.putString
import app.util.getScreenWidth
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import android.widget.ImageView
import kr.pelvara.common.Gender

class AvatarSelectActivity : BaseActivity() {
    /**
     * Column count, also used to size each square cell as screen width divided by it; a
     * 1080px-wide screen gives 270px cells.
     */
    private val spanCount = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_avatar_select)
        setTitle(R.string.select_avatar)

        // Lays the avatars out in spanCount equal columns, each spaced by a 1dp value converted to
        // pixels.
        findViewById<RecyclerView>(R.id.avatar_recycler_view).layoutManager = GridLayoutManager(this, spanCount)
        findViewById<RecyclerView>(R.id.avatar_recycler_view).addItemDecoration(GridSpacingItemDecoration(DensityHelper.dpToPx(1), DensityHelper.dpToPx(1)))

        launchWithProgress(this) {
            // If body() is null, no adapter is ever set and the grid stays empty without a dialog.
            getDefaultProvider().getAvatars().body()?.let {
                // Notice is shown only when avatars of both genders are offered
                if (it.any { it.gender == Gender.MALE } && it.any { it.gender == Gender.FEMALE }) {
                    AlertDialog.Builder(this@AvatarSelectActivity)
                        .setTitle(CommonApp.context.getString(R.string.select_avatar))
                        .setMessage(CommonApp.context.getString(R.string.notice_select_avatar))
                        .setPositiveButton(CommonApp.context.getString(R.string.ok), null)
                        .show()
                }
                findViewById<RecyclerView>(R.id.avatar_recycler_view).adapter = AvatarAdapter(it)
            }
        }
    }

    /**
     * Declared inner so it can read spanCount and use the activity as context for Glide and
     * launchWithProgress.
     */
    inner class AvatarAdapter(private val dataList: List<AvatarDto>) : RecyclerView.Adapter<AvatarAdapter.AvatarsViewHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: AvatarsViewHolder, position: Int) {
            dataList[position].let { item ->
                holder.itemView.run {
                    // Forces the image view into a square whose side is the screen width divided
                    // by spanCount.
                    findViewById<ImageView>(R.id.imageView).layoutParams.run {
                        height = getScreenWidth(this@AvatarSelectActivity) / spanCount
                        width = getScreenWidth(this@AvatarSelectActivity) / spanCount
                    }

                    // Glide decodes at that same side length, so the bitmap is not larger than the
                    // cell; fitCenter keeps the aspect ratio inside it.
                    val thumbnailSize = getScreenWidth(this@AvatarSelectActivity) / spanCount
                    Glide.with(this@AvatarSelectActivity).run {
                        load(item.link)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .override(thumbnailSize)
                            .fitCenter()
                            .into(findViewById<ImageView>(R.id.imageView))
                    }

                    // Every tap starts a new request; the screen closes only when the response
                    // body is non-null, otherwise it stays open.
                    setOnClickListener {
                        this@AvatarSelectActivity.launchWithProgress(this@AvatarSelectActivity) {
                            getDefaultProvider().updateAvatar(item.id).body()?.let {
                                // The new avatar link reaches bus subscribers before the activity
                                // finishes.
                                RxBus.getInstance().post(AvatarSelectedEvent(item.link))
                                // Stores the gender enum's name string, for example "MALE".
                                putString("last.gender2", item.gender.name)
                                this@AvatarSelectActivity.finish()
                            }
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarsViewHolder {
            return AvatarsViewHolder(parent)
        }

        /**
         * Inflates row_grid_avatar without attaching it, since RecyclerView attaches the row
         * itself.
         */
        inner class AvatarsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_grid_avatar, parent, false))
    }
}
