// Stand-in for the uTakePhoto library's crop options (not served): aspect ratio and optional output size.
package com.sl.utakephoto.crop;

public class CropOptions {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) { options.aspectX = aspectX; return this; }
        public Builder setAspectY(int aspectY) { options.aspectY = aspectY; return this; }
        public Builder setOutputX(int outputX) { options.outputX = outputX; return this; }
        public Builder setOutputY(int outputY) { options.outputY = outputY; return this; }
        // The stand-in always crops by itself, whatever is asked here.
        public Builder setWithOwnCrop(boolean withOwnCrop) { return this; }

        public CropOptions create() {
            return options;
        }
    }
}
