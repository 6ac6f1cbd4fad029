package media

import android.net.Uri
import kr.pelvara.common.photo.MediaEntity

/** One album of the gallery: its folder id ("ALL" for every item), name, cover and items. */
data class AlbumDto(val albumId: String, val albumName: String, val thumbnailImageUri: Uri, val medias: List<MediaEntity>)
