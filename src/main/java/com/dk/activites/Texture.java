/*
 * Decodes an asset image with BitmapFactory and copies its ARGB pixels into a direct, native-order
 * buffer of four bytes per pixel. The buffer is rewound, so readers start at its first byte.
 */
package com.dk.activites;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image from the assets as RGBA bytes, for the AR renderer.
 */
public class Texture {

    public int width;
    public int height;
    /**
     * Holds width × height × 4 bytes in R, G, B, A order, with its position at 0 after loading.
     */
    public ByteBuffer data;

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
        try (InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            Texture texture = new Texture();
            texture.width = bitmap.getWidth();
            texture.height = bitmap.getHeight();
            // getPixels fills one int per pixel in ARGB order, row by row, with a stride of width.
            int[] pixels = new int[texture.width * texture.height];
            bitmap.getPixels(pixels, 0, texture.width, 0, 0, texture.width, texture.height);
            texture.data = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
            for (int pixel : pixels) {
                // The ARGB int is reordered into R, G, B, A bytes, and each cast keeps the low 8
                // bits. For example, 0x80FF2010 becomes FF 20 10 80.
                texture.data.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
            }
            // The puts left the position at the end, so rewind returns it to 0 for the reader.
            texture.data.rewind();
            return texture;
        } catch (Exception e) {
            return null;
        }
    }
}
