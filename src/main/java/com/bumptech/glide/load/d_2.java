package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Tries each header parser in list order and returns the first definite answer: an orientation
 * other than -1, or a type other than UNKNOWN. An empty list, or no parser answering, yields -1 or
 * UNKNOWN.
 */
public final class d_2 {
   public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder byteBuffer, ArrayPool arrayPool) throws IOException {
      return c(parsers, new f_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            // Each parser gets its own stream opened from the descriptor. It is closed afterwards,
            // and close errors are ignored so they cannot replace the parser's result or
            // exception.
            InputStream is = null;
            try {
               final FileInputStream fis = new FileInputStream(byteBuffer.rewindAndGet().getFileDescriptor());
               is = new RecyclableBufferedInputStream(fis, arrayPool);
               return parser.getOrientation(is, arrayPool);
            } finally {
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException e) {}
               }
               byteBuffer.rewindAndGet();
            }
         }
      });
   }

   public static int b(List<ImageHeaderParser> parsers, final InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
      // A null stream has nothing to read, so no parser is consulted.
      if (inputStream == null) {
         return -1;
      }
      // Every parser must start from the same position, which needs mark/reset. A stream without
      // it is wrapped in x_2.
      final InputStream bufferedStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, byteArrayPool);
      // 5 * 1024 * 1024 = 5,242,880 bytes. A parser reading beyond this limit may make the
      // following reset() fail.
      bufferedStream.mark(5 * 1024 * 1024);

      return c(parsers, new f_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getOrientation(bufferedStream, byteArrayPool);
            } finally {
               // Rewinds even when the parser throws, so the stream is left at the marked
               // position.
               bufferedStream.reset();
            }
         }
      });
   }

   private static int c(
           List<ImageHeaderParser> parsers, f_2 orientationParser) throws IOException {
      final int size = parsers.size();
      // An IOException from any parser stops the search and propagates.
      for (int i = 0; i < size; i++) {
         final ImageHeaderParser parser = parsers.get(i);
         int orientation = orientationParser.a(parser);
         if (orientation != -1) {
            return orientation;
         }
      }

      return -1;
   }

   private interface f_2 {
      int a(ImageHeaderParser parser) throws IOException;
   }

   public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder byteBuffer, ArrayPool arrayPool) throws IOException {
      return g(parsers, new g_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
               final FileInputStream fis = new FileInputStream(byteBuffer.rewindAndGet().getFileDescriptor());
               is = new RecyclableBufferedInputStream(fis, arrayPool);
               return parser.getType(is);
            } finally {
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException e) {}
               }
               byteBuffer.rewindAndGet();
            }
         }
      });
   }

   public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final InputStream inputStream, ArrayPool byteArrayPool)  throws IOException {
      if (inputStream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      final InputStream bufferedStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, byteArrayPool);
      bufferedStream.mark(5 * 1024 * 1024);

      return g(parsers, new g_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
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
   public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      return g(parsers, new g_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getType(buffer);
            } finally {
               buffer.rewind();
            }
         }
      });
   }

   private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
      final int size = parsers.size();
      for (int i = 0; i < size; i++) {
         final ImageHeaderParser headerParser = parsers.get(i);
         ImageHeaderParser.ImageType type = parser.a(headerParser);
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }
      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   private interface g_2 {
      ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
   }

}
