/*
 * Builds new MIDP images from an existing one by nearest-neighbour resampling to the configured
 * width and height percentages, and can also recolour each sampled pixel. Each public method reads
 * the source pixels with getRGB and sizes the target through scaleDimension. It then copies source
 * pixels chosen by integer index arithmetic and wraps the result with createRGBImage, keeping
 * alpha. The two percentage fields are the only shared state and are read at call time, so
 * changing them affects the next call.
 */
import javax.microedition.lcdui.Image;

public final class ImageScaler {

    /**
     * Target width as a percentage of source width; 50 halves it and 200 doubles it.
     */
    public int widthPercent;
    public int heightPercent;

    public ImageScaler(int widthPercent, int heightPercent) {
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }

    // Extracts the red component of an opaque ARGB pixel
    private static int red(int pixel) {
        return pixel + 16777216 >> 16;
    }

    // Extracts the green component of an opaque ARGB pixel
    private static int green(int pixel) {
        // Subtracting -16777216 adds 0x01000000, which wraps an alpha of 0xFF to zero; the red
        // bits are then cleared before shifting green down.
        return pixel - -16777216 - ((pixel - -16777216) >> 16 << 16) >> 8;
    }

    // Extracts the blue component of an opaque ARGB pixel
    private static int blue(int pixel) {
        // Low 24 bits of the pixel, obtained the same way as in green, with the alpha byte cleared
        // by overflow.
        int rgb = pixel - -16777216 - ((pixel - -16777216) >> 16 << 16);
        return rgb - (rgb >> 8 << 8);
    }

    public final Image toDimmedImage(Image image) {
        System.gc();
        // When both percentages are 1, the source image object is returned as is, with no copy and
        // no recolouring.
        if (widthPercent == 1 && heightPercent == 1)
            return image;

        int[] pixels;
        int sourceWidth = image.getWidth();
        int targetWidth = scaleDimension(sourceWidth, true);
        int sourceHeight = image.getHeight();
        int targetHeight = scaleDimension(sourceHeight, false);

        // Holds the whole source image as ARGB ints, row-major with stride sourceWidth.
        pixels = new int[sourceHeight * sourceWidth];
        image.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        System.gc();

        int[] target = new int[targetHeight * targetWidth];
        for (int i = 0; i < targetHeight; i++) {
            for (int j = 0; j < targetWidth; j++) {
                try {
                    // Nearest-neighbour mapping: with widthPercent 50 and target column 10, the
                    // source column is 10*100/50 = 20, and rows map the same way. An index error
                    // is swallowed, leaving that target pixel at 0, which is fully transparent.
                    target[j + i * targetWidth] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * sourceWidth];
                    // Bright pixels are darkened by 0x40 in each channel; any channel at or below
                    // 64 turns the whole pixel into a fixed opaque near-black colour, unless the
                    // pixel is fully transparent.
                    if (red(target[j + i * targetWidth]) > 64 && green(target[j + i * targetWidth]) > 64 && blue(target[j + i * targetWidth]) > 64)
                        target[j + i * targetWidth] -= 4210752;
                    else if ((target[j + i * targetWidth] & 0xFF000000) != 0)
                        target[j + i * targetWidth] = -16711423;
                } catch (Exception e) {
                }
            }
        }
        // Passing true makes createRGBImage keep each int's alpha byte.
        Image result = Image.createRGBImage(target,
                targetWidth,
                targetHeight,
                true);
        System.gc();
        return result;
    }


    private int scaleDimension(int size, boolean horizontal) {
        // Integer division truncates, so 150 pixels at 33 percent gives 4950/100 = 49.
        return (horizontal ? size * widthPercent / 100 : size * heightPercent / 100);
    }

    public final Image scaleImage(Image image) {
        System.gc();
        if (widthPercent == 1 && heightPercent == 1)
            return image;

        Image result;
        int[] pixels;
        int sourceWidth = image.getWidth();
        int targetWidth = scaleDimension(sourceWidth, true);
        int sourceHeight = image.getHeight();
        int targetHeight = scaleDimension(sourceHeight, false);
        pixels = new int[sourceHeight * sourceWidth];
        image.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] target = new int[targetHeight * targetWidth];
        for (int i = 0; i < targetHeight; i++) {
            for (int j = 0; j < targetWidth; j++) {
                try {
                    // Uses the same sampling as toDimmedImage but leaves the pixel values
                    // unchanged.
                    target[j + i * targetWidth] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * sourceWidth];
                } catch (Exception e) {
                }
            }
        }
        result = Image.createRGBImage(target, targetWidth, targetHeight, true);
        System.gc();
        return result;
    }

    /**
     * Scales like scaleImage and also turns every opaque magenta pixel into a fully transparent
     * one.
     */
    public final Image makeMagentaTransparent(Image image) {
        System.gc();
        if (widthPercent == 1 && heightPercent == 1)
            return image;

        Image result;
        int[] pixels;
        int sourceWidth = image.getWidth();
        int targetWidth = scaleDimension(sourceWidth, true);
        int sourceHeight = image.getHeight();
        int targetHeight = scaleDimension(sourceHeight, false);
        pixels = new int[sourceHeight * sourceWidth];
        image.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] target = new int[targetHeight * targetWidth];
        for (int i = 0; i < targetHeight; i++) {
            for (int j = 0; j < targetWidth; j++) {
                try {
                    target[j + i * targetWidth] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * sourceWidth];
                    // Only an exact match is replaced; a pixel with another alpha or a slightly
                    // different colour is kept.
                    if (target[j + i * targetWidth] == 0xFFFF00FF)
                        target[j + i * targetWidth] = 0x00000000;
                } catch (Exception e) {
                }
            }
        }
        result = Image.createRGBImage(target, targetWidth, targetHeight, true);
        System.gc();
        return result;
    }
}
