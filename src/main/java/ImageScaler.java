import javax.microedition.lcdui.Image;

/**
 * Scales images by nearest-neighbour sampling, with widths and heights given as percentages of the
 * source size.
 */
public final class ImageScaler {

    public int widthPercent;
    public int heightPercent;

    public ImageScaler(int widthPercent, int heightPercent) {
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }

    // Extracts the red component of an opaque ARGB pixel
    private static int red(int i) {
        // Adding 0x1000000 clears the 0xFF alpha byte by carry, so the shift leaves only red;
        // correct only when alpha is 0xFF.
        return i + 16777216 >> 16;
    }

    // Extracts the green component of an opaque ARGB pixel
    private static int green(int i) {
        // Subtracting the red bits after removing alpha leaves green and blue, and the shift by 8
        // keeps green.
        return i - -16777216 - ((i - -16777216) >> 16 << 16) >> 8;
    }

    // Extracts the blue component of an opaque ARGB pixel
    private static int blue(int i) {
        int rgb = i - -16777216 - ((i - -16777216) >> 16 << 16);
        return rgb - (rgb >> 8 << 8);
    }

    public final Image toDimmedImage(Image dim) {
        System.gc();
        // Source pixels are returned unchanged only when both percentages are exactly 1.
        if (widthPercent == 1 && heightPercent == 1)
            return dim;

        int[] pixels;
        int img0w = dim.getWidth();
        int finalw = scaleDimension(img0w, true);
        int img0h = dim.getHeight();
        int finalh = scaleDimension(img0h, false);

        pixels = new int[img0h * img0w];
        dim.getRGB(pixels, 0, img0w, 0, 0, img0w, img0h);
        System.gc();

        int[] target = new int[finalh * finalw];
        for (int i = 0; i < finalh; i++) {
            for (int j = 0; j < finalw; j++) {
                try {
                    // Each target pixel samples the source at j*100/widthPercent; at 50% target
                    // column 3 reads source column 6. A zero percent throws ArithmeticException
                    // here, and the catch leaves that pixel 0, which is transparent.
                    target[j + i * finalw] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * img0w];
                    // Bright pixels are darkened by 0x40 in each channel; any channel at or below
                    // 64 turns the whole pixel into a fixed opaque near-black colour, unless the
                    // pixel is fully transparent.
                    if (red(target[j + i * finalw]) > 64 && green(target[j + i * finalw]) > 64 && blue(target[j + i * finalw]) > 64)
                        target[j + i * finalw] -= 4210752;
                    else if ((target[j + i * finalw] & 0xFF000000) != 0)
                        target[j + i * finalw] = -16711423;
                } catch (Exception e) {
                }
            }
        }
        Image result = Image.createRGBImage(target,
                finalw,
                finalh,
                true);
        System.gc();
        return result;
    }


    private int scaleDimension(int i, boolean horizontal) {
        // Integer division truncates, so 150 pixels at 33% gives 49.
        return (horizontal ? i * widthPercent / 100 : i * heightPercent / 100);
    }

    public final Image scaleImage(Image img) {
        System.gc();
        if (widthPercent == 1 && heightPercent == 1)
            return img;

        Image img2;
        int[] pixels;
        int img0w = img.getWidth();
        int finalw = scaleDimension(img0w, true);
        int img0h = img.getHeight();
        int finalh = scaleDimension(img0h, false);
        pixels = new int[img0h * img0w];
        img.getRGB(pixels, 0, img0w, 0, 0, img0w, img0h);
        int[] target = new int[finalh * finalw];
        for (int i = 0; i < finalh; i++) {
            for (int j = 0; j < finalw; j++) {
                try {
                    target[j + i * finalw] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * img0w];
                } catch (Exception e) {
                }
            }
        }
        img2 = Image.createRGBImage(target, finalw, finalh, true);
        System.gc();
        return img2;
    }

    public final Image makeMagentaTransparent(Image img) {
        System.gc();
        if (widthPercent == 1 && heightPercent == 1)
            return img;

        Image img2;
        int[] pixels;
        int img0w = img.getWidth();
        int finalw = scaleDimension(img0w, true);
        int img0h = img.getHeight();
        int finalh = scaleDimension(img0h, false);
        pixels = new int[img0h * img0w];
        img.getRGB(pixels, 0, img0w, 0, 0, img0w, img0h);
        int[] target = new int[finalh * finalw];
        for (int i = 0; i < finalh; i++) {
            for (int j = 0; j < finalw; j++) {
                try {
                    target[j + i * finalw] = pixels[
                            (j * 100 / widthPercent) +
                                    (i * 100 / heightPercent) * img0w];
                    // Only exact opaque magenta becomes fully transparent; near-magenta pixels
                    // stay as they are.
                    if (target[j + i * finalw] == 0xFFFF00FF)
                        target[j + i * finalw] = 0x00000000;
                } catch (Exception e) {
                }
            }
        }
        img2 = Image.createRGBImage(target, finalw, finalh, true);
        System.gc();
        return img2;
    }
}
