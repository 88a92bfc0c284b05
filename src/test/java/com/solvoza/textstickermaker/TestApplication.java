/*
 * Starts the app under Robolectric with SoLoader in test mode and then re-initializes Fresco with
 * Java buffer memory.
 */
package com.solvoza.textstickermaker;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco finds none of its native libraries here, so SoLoader
 * runs in test mode before the app's own start, and Fresco then keeps its image bytes in Java
 * buffers instead of native memory.
 */
public class TestApplication extends myApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // Shutting down first discards whatever Fresco set up in the app's own start, so the
        // buffer-memory configuration replaces it.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
