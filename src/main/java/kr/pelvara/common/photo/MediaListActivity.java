/*
 * Shows media from MediaRepository as a three-column grid of square thumbnails for one album, or
 * for all albums when the album id extra is "ALL", and hands the tapped item back to its caller.
 * onCreate reads the id and name extras, whose keys other classes get from the static keys object,
 * and attaches a MediaAdapter once the list arrives. A tap either refuses an oversized video with
 * a toast or returns the entity with RESULT_OK.
 */
package kr.pelvara.common.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chatting.presenter.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import app.util.DensityHelper;
import app.util.DisplayKt;
import app.util.FlowableKt;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import kr.pelvara.common.R;

import media.MediaRepository;

import app.dialog.GridSpacingItemDecoration;

public final class MediaListActivity extends BaseActivity {

    private static final String albumNameKey = "key.album.name";

    private static final String albumIdKey = "key.album.id";

    /**
     * The only instance, since MediaListExtraKeys has a private constructor; it exposes the two
     * private key strings to other classes.
     */
    public static final MediaListExtraKeys keys = new MediaListExtraKeys();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        // A missing extra gives null, which takes the filter branch and keeps only entities whose
        // getFolderId() is also null, because Objects.equals treats two nulls as equal.
        String albumId = getIntent().getStringExtra(albumIdKey);
        // Media loads off the main thread and the adapter is attached when it arrives; a load error
        // leaves the grid empty and says so in a toast.
        FlowableKt.subscribeOnIoBindFlowable(MediaRepository.INSTANCE.loadMedias(), this)
                .subscribe(allEntities -> {
                    // The literal comes first so a null albumId cannot throw; any other id builds
                    // a new list of matches only, e.g. id "7" keeps the items in folder "7".
                    if ("ALL".equals(albumId)) {
                        ((RecyclerView) findViewById(R.id.media_list))
                                .setAdapter(
                                        new MediaAdapter(allEntities)
                                );
                    } else {
                        ((RecyclerView) findViewById(R.id.media_list))
                                .setAdapter(
                                        new MediaAdapter(allEntities.stream().filter(
                                                it -> Objects.equals(albumId, it.getFolderId())
                                        ).collect(Collectors.toList()))
                                );
                    }
                }, ignore -> {
                    Toast.makeText(this, R.string.media_load_failed, Toast.LENGTH_SHORT).show();
                });

        // The three grid columns set below must match the division by three in MediaAdapter, or
        // the square cells will not fill the row.
        setTitle(getIntent().getStringExtra(albumNameKey));
        ((RecyclerView) findViewById(R.id.media_list))
                .setLayoutManager(new GridLayoutManager(this, 3));
        ((RecyclerView) findViewById(R.id.media_list))
                .addItemDecoration(new GridSpacingItemDecoration(DensityHelper.dpToPx(1),
                        DensityHelper.dpToPx(1)));
    }

    public static final class MediaListExtraKeys {
        private MediaListExtraKeys() {
        }

        public final String getAlbumNameKey() {
            return MediaListActivity.albumNameKey;
        }

        public final String getAlbumIdKey() {
            return MediaListActivity.albumIdKey;
        }
    }

    public final class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        private final List<MediaEntity> items;

        /**
         * Cell side in pixels, using integer division of the screen width: 1080 px gives 360, and
         * 1081 px also gives 360.
         */
        private final int itemWidth;

        public MediaAdapter(List<MediaEntity> dataList) {
            items = dataList;
            itemWidth = DisplayKt.getScreenWidth(MediaListActivity.this)
                    / 3;
        }

        public final List<MediaEntity> getDataList() {
            return this.items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Holders are recycled, so both visibilities are set on every bind; a non-video cell
            // may keep stale duration text, but it stays hidden as INVISIBLE.
            View itemView = holder.itemView;

            MediaEntity data = getDataList().get(position);

            ((ImageView) itemView.findViewById(R.id.image_view))
                    .getLayoutParams().width = itemWidth;
            ((ImageView) itemView.findViewById(R.id.image_view))
                    .getLayoutParams().height = itemWidth;
            ((TextView) itemView.findViewById(R.id.video_duration))
                    .setVisibility(data.isVideo() ? View.VISIBLE : View.INVISIBLE);
            if (data.isVideo()) {
                // Duration is in milliseconds and is cut to whole seconds before splitting:
                // 125,400 ms gives 125 s, shown as [02:05]; minutes are not wrapped into hours, so
                // 3,725,000 ms shows [62:05].
                int seconds = (int) (data.getDuration() / 1000L) % 60;
                int minutes = (int) (data.getDuration() / 1000L) / 60;
                ((TextView) itemView.findViewById(R.id.video_duration)).setText(
                        String.format(Locale.getDefault(),
                                "%s [%02d:%02d]",
                                getString(R.string.video),
                                minutes,
                                seconds)
                );
            }
            ((TextView) itemView.findViewById(R.id.label))
                    .setVisibility(data.isGif() ? View.VISIBLE : View.GONE);
            // asBitmap decodes a single frame, so a GIF appears still and the label marks it;
            // requireNonNull throws if the entity has no URI.
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(Objects.requireNonNull(data.getUri()))
                    .centerCrop()
                    .into(((ImageView) itemView.findViewById(R.id.image_view)));

            // Set again on each bind, so the listener always holds this cell's current entity.
            // Size comes from getSize(), or else from the file length; the limit is 31,457,280
            // bytes, so exactly that size passes and one byte more is refused.
            itemView.setOnClickListener(v -> {
                // Videos larger than 30 MB are rejected
                if (data.isVideo() && (data.getSize() != null ? data.getSize() : data.getFile().length())
                        > (30 * (1024 * 1024))) {
                    Toast.makeText(MediaListActivity.this, R.string.video_too_large, Toast.LENGTH_SHORT).show();
                } else {
                    // The Parcelable cast below requires MediaEntity to implement Parcelable; if
                    // it did not, the cast would throw ClassCastException.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(MediaPickActivity.Companion.getSelectedMediaKey(), (Parcelable) data);
                    // The chosen entity goes back under the pick activity's key.
                    MediaListActivity.this.setResult(RESULT_OK, resultIntent);
                    MediaListActivity.this.finish();
                }
            });
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaViewHolder(parent);
        }

        public final class MediaViewHolder extends RecyclerView.ViewHolder {

            public MediaViewHolder(ViewGroup parent) {
                // attachToRoot is false because RecyclerView adds the view itself; parent only
                // supplies the layout params.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media,
                        parent, false));
            }
        }
    }
}
