/*
 * Wraps Universal Image Loader's DisplayImageOptions behind a small builder. OptionsBuilder
 * collects placeholder resource ids, cache flags, decoding options and a displayer. build() passes
 * the builder to the private constructor, which turns those settings into a DisplayImageOptions
 * and stores it in the options field. Other classes in the same package read that field when they
 * call the loader.
 */
package com.drarario.daily.logic.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class DisplayOptions {
    /**
     * Package-private so ImageCacheManager can hand it straight to ImageLoader; it is set once, in
     * the constructor.
     */
    DisplayImageOptions options;


    public static class OptionsBuilder {
        /**
         * A resource id of 0 leaves the loading placeholder unset in the library.
         */
        private int loadingResId = 0;
        /**
         * Serves as both the empty-URI image and the failure image; 0 leaves both unset.
         */
        private int failResId = 0;

        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        /**
         * Starts as the library's default displayer, so leaving setDisplayer uncalled keeps the
         * library's normal behaviour.
         */
        private BitmapDisplayer displayer = DefaultConfigurationFactory.createBitmapDisplayer();

        public OptionsBuilder setLoadingResId(int loadingResId) {
            this.loadingResId = loadingResId;
            return this;
        }

        public OptionsBuilder setFailResId(int failResId) {
            this.failResId = failResId;
            return this;
        }

        public OptionsBuilder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public OptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public OptionsBuilder setDecodingOptions(BitmapFactory.Options decodingOptions) {
            this.decodingOptions = decodingOptions;
            return this;
        }

        public OptionsBuilder setDisplayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }


        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }

    private DisplayOptions(OptionsBuilder builder) {
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.showImageForEmptyUri(builder.failResId);
        optionBuilder.showImageOnFail(builder.failResId);
        optionBuilder.showImageOnLoading(builder.loadingResId);
        optionBuilder.cacheInMemory(builder.cacheInMemory);
        optionBuilder.cacheOnDisc(builder.cacheOnDisk);
        optionBuilder.decodingOptions(builder.decodingOptions).displayer(builder.displayer);
        // RGB_565 is forced whatever the builder holds, so decoded bitmaps take 2 bytes per pixel
        // and have no alpha channel.
        optionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = optionBuilder.build();
    }
}
