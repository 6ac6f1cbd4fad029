/*
 * Asks a list of image header parsers, in list order, for an image's orientation or its image
 * type, returning the first answer that is not -1 or UNKNOWN. Each public method wraps its source
 * (a rewindable file descriptor, an input stream or a byte buffer) in a small reader. That reader
 * hands the source to one parser and then puts it back at its start, so every parser sees the same
 * bytes. Two internal loops, one for each kind of answer, drive those readers.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class d_2 {
   /**
    * Each parser gets its own buffered stream over the descriptor, opened just after a rewind and
    * closed when that parser is done.
    */
   public static int getOrientation(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder, ArrayPool arrayPool) throws IOException {
      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int getOrientation(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
               final FileInputStream fis = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
               is = new RecyclableBufferedInputStream(fis, arrayPool);
               return parser.getOrientation(is, arrayPool);
            } finally {
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException e) {}
               }
               // Rewinds again so the next parser, and whoever reads the descriptor after this
               // call, start from the beginning.
               rewinder.rewindAndGet();
            }
         }
      });
   }

   public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
      if (inputStream == null) {
         // -1 is the same no-orientation answer the parsers give, so a null stream reads as not
         // found.
         return -1;
      }
      // Every parser must start from the same position, which needs mark/reset. A stream without
      // it is wrapped in a RecyclableBufferedInputStream.
      final InputStream bufferedStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, byteArrayPool);
      // 5 MiB (5,242,880 bytes) is how far a parser may read and still be reset; reading past it
      // can make reset() fail.
      bufferedStream.mark(5 * 1024 * 1024);

      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getOrientation(bufferedStream, byteArrayPool);
            } finally {
               // In finally, so the stream returns to the mark even when a parser throws, before
               // the exception leaves this method.
               bufferedStream.reset();
            }
         }
      });
   }

   private static int getOrientationInternal(
           List<ImageHeaderParser> parsers, OrientationReader reader) throws IOException {
      // Stops at the first parser that knows the orientation, so list order sets priority. An
      // empty list, or -1 from every parser, gives -1.
      final int size = parsers.size();
      for (int i = 0; i < size; i++) {
         final ImageHeaderParser parser = parsers.get(i);
         int orientation = reader.getOrientation(parser);
         if (orientation != -1) {
            return orientation;
         }
      }

      return -1;
   }

   /**
    * One parser call over one source, which lets both orientation sources share the same loop.
    */
   private interface OrientationReader {
      int getOrientation(ImageHeaderParser parser) throws IOException;
   }

   public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder, ArrayPool arrayPool) throws IOException {
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
               final FileInputStream fis = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
               is = new RecyclableBufferedInputStream(fis, arrayPool);
               return parser.getType(is);
            } finally {
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException e) {}
               }
               rewinder.rewindAndGet();
            }
         }
      });
   }

   public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream inputStream, ArrayPool byteArrayPool)  throws IOException {
      if (inputStream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      // Same buffering and 5 MiB mark as the stream orientation path, with UNKNOWN for a null
      // stream.
      final InputStream bufferedStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, byteArrayPool);
      bufferedStream.mark(5 * 1024 * 1024);

      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getType(bufferedStream);
            } finally {
               bufferedStream.reset();
            }
         }
      });
   }

   /**
    * The same buffer is passed to every parser, rewound after each.
    */
   public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getType(buffer);
            } finally {
               // rewind() sets the position to zero, not to where it was on entry, so a buffer
               // passed in midway comes back at zero.
               buffer.rewind();
            }
         }
      });
   }

   /**
    * Same first-match loop as getOrientationInternal, with UNKNOWN as the no-answer value; an
    * empty list returns UNKNOWN.
    */
   private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
      final int size = parsers.size();
      for (int i = 0; i < size; i++) {
         final ImageHeaderParser parser = parsers.get(i);
         ImageHeaderParser.ImageType type = reader.getType(parser);
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }
      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * One parser call over one source, shared by the three getType overloads.
    */
   private interface TypeReader {
      ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
   }

}
