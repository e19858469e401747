// Stand-in for Mojang's BufferUploader, written from this mod's callers. No pixels: drawing uploads nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
    }
}
