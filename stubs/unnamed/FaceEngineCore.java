package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stands in for the native face engine (libfotobeautyengine) shared by NetworkStatus,
 * FaceSwapper and FaceSwapEngine: face finding, landmark points and the face paste. It works on
 * the pixels it is given: a face is a connected region of skin-coloured pixels (its bounding
 * box); landmark points are laid out in that box; a swap copies the source face box, scaled,
 * through a soft-edged oval into the target face box.
 */
final class FaceEngineCore {

    /** Longest side of the grid the image is sampled on for face finding. */
    private static final int GRID = 160;

    /**
     * Skin test of one ARGB pixel (a common RGB rule). Mostly transparent pixels are not skin.
     */
    static boolean isSkin(int color) {
        if ((color >>> 24) < 128) {
            return false;
        }
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /**
     * Finds the faces of a bitmap, in reading order (left to right, then top to bottom). A face
     * is a connected skin region that covers at least 1/400 of the image, is no more than 2.5
     * times as wide as high or high as wide, and fills at least a third of its box.
     */
    static ArrayList<FaceBounds> detect(Bitmap bitmap) {
        ArrayList<FaceBounds> faces = new ArrayList<FaceBounds>();
        if (bitmap == null || bitmap.isRecycled()) {
            return faces;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return faces;
        }
        float step = Math.max(1f, Math.max(w, h) / (float) GRID);
        int gw = Math.max(1, (int) (w / step));
        int gh = Math.max(1, (int) (h / step));

        boolean[] skin = new boolean[gw * gh];
        int[] row = new int[w];
        for (int gy = 0; gy < gh; gy++) {
            int y = Math.min(h - 1, (int) ((gy + 0.5f) * step));
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int gx = 0; gx < gw; gx++) {
                int x = Math.min(w - 1, (int) ((gx + 0.5f) * step));
                skin[gy * gw + gx] = isSkin(row[x]);
            }
        }

        boolean[] seen = new boolean[gw * gh];
        int[] queue = new int[gw * gh];
        int minArea = Math.max(12, gw * gh / 400);
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            int minX = gw, minY = gh, maxX = -1, maxY = -1;
            while (head < tail) {
                int cell = queue[head++];
                int cx = cell % gw;
                int cy = cell / gw;
                minX = Math.min(minX, cx);
                maxX = Math.max(maxX, cx);
                minY = Math.min(minY, cy);
                maxY = Math.max(maxY, cy);
                if (cx > 0 && skin[cell - 1] && !seen[cell - 1]) {
                    seen[cell - 1] = true;
                    queue[tail++] = cell - 1;
                }
                if (cx < gw - 1 && skin[cell + 1] && !seen[cell + 1]) {
                    seen[cell + 1] = true;
                    queue[tail++] = cell + 1;
                }
                if (cy > 0 && skin[cell - gw] && !seen[cell - gw]) {
                    seen[cell - gw] = true;
                    queue[tail++] = cell - gw;
                }
                if (cy < gh - 1 && skin[cell + gw] && !seen[cell + gw]) {
                    seen[cell + gw] = true;
                    queue[tail++] = cell + gw;
                }
            }
            int area = tail;
            int bw = maxX - minX + 1;
            int bh = maxY - minY + 1;
            float aspect = bw / (float) bh;
            float fill = area / (float) (bw * bh);
            if (area < minArea || aspect < 0.4f || aspect > 2.5f || fill < 0.33f) {
                continue;
            }
            int left = (int) (minX * step);
            int top = (int) (minY * step);
            int right = Math.min(w, (int) Math.ceil((maxX + 1) * step));
            int bottom = Math.min(h, (int) Math.ceil((maxY + 1) * step));
            faces.add(new FaceBounds(left, top, Math.max(1, right - left), Math.max(1, bottom - top)));
        }

        Collections.sort(faces, new Comparator<FaceBounds>() {
            @Override
            public int compare(FaceBounds a, FaceBounds b) {
                if (a.getLeft() != b.getLeft()) {
                    return a.getLeft() < b.getLeft() ? -1 : 1;
                }
                return a.getTop() < b.getTop() ? -1 : (a.getTop() == b.getTop() ? 0 : 1);
            }
        });
        return faces;
    }

    /**
     * The 66 landmark points (x0, y0, x1, y1, ...) of a face, laid out in its box: jaw 0-16,
     * brows 17-26, nose 27-35, eyes 36-47, outer lips 48-59, inner lips 60-65.
     */
    static float[] landmarks(FaceBounds face) {
        float[] unit = new float[132];
        int p = 0;
        // jaw: half ellipse from the left temple, under the chin, to the right temple
        for (int i = 0; i <= 16; i++) {
            double t = Math.PI * i / 16.0;
            unit[p++] = (float) (0.5 - 0.5 * Math.cos(t));
            unit[p++] = (float) (0.35 + 0.65 * Math.sin(t));
        }
        // brows
        for (int side = 0; side < 2; side++) {
            float x0 = side == 0 ? 0.12f : 0.56f;
            for (int i = 0; i < 5; i++) {
                unit[p++] = x0 + 0.08f * i;
                unit[p++] = (float) (0.28 - 0.05 * Math.sin(Math.PI * i / 4.0));
            }
        }
        // nose bridge, then the nostril line
        for (int i = 0; i < 4; i++) {
            unit[p++] = 0.5f;
            unit[p++] = 0.36f + 0.073f * i;
        }
        float[] nostrilY = {0.63f, 0.65f, 0.66f, 0.65f, 0.63f};
        for (int i = 0; i < 5; i++) {
            unit[p++] = 0.40f + 0.05f * i;
            unit[p++] = nostrilY[i];
        }
        // eyes, each from its left corner over the upper lid to the right corner and back
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? 0.30f : 0.70f;
            float[] dx = {-0.09f, -0.03f, 0.03f, 0.09f, 0.03f, -0.03f};
            float[] dy = {0f, -0.035f, -0.035f, 0f, 0.035f, 0.035f};
            for (int i = 0; i < 6; i++) {
                unit[p++] = cx + dx[i];
                unit[p++] = 0.40f + dy[i];
            }
        }
        // outer lips: left corner, upper lip to the right corner, lower lip back to the left
        for (int i = 0; i < 12; i++) {
            double t = Math.PI * i / 6.0;
            unit[p++] = (float) (0.5 - 0.16 * Math.cos(t));
            unit[p++] = (float) (0.80 - 0.06 * Math.sin(t));
        }
        // inner lips: upper three left to right, lower three right to left
        float[] innerX = {0.42f, 0.5f, 0.58f, 0.58f, 0.5f, 0.42f};
        float[] innerY = {0.79f, 0.785f, 0.79f, 0.81f, 0.815f, 0.81f};
        for (int i = 0; i < 6; i++) {
            unit[p++] = innerX[i];
            unit[p++] = innerY[i];
        }

        float[] points = new float[132];
        for (int i = 0; i < 132; i += 2) {
            points[i] = face.getLeft() + unit[i] * face.getWidth();
            points[i + 1] = face.getTop() + unit[i + 1] * face.getHeight();
        }
        return points;
    }

    /**
     * Copies the face box "from" of src, scaled, into the box "to" of the pixel array dst
     * (dstW x dstH). The copy is opaque inside 80% of the oval that fits the target box and fades
     * out towards its edge; outside the oval dst is kept.
     */
    static void pasteFace(Bitmap src, FaceBounds from, int[] dst, int dstW, int dstH, FaceBounds to) {
        int sx0 = clamp(from.getLeft(), 0, src.getWidth() - 1);
        int sy0 = clamp(from.getTop(), 0, src.getHeight() - 1);
        int sw = clamp(from.getWidth(), 1, src.getWidth() - sx0);
        int sh = clamp(from.getHeight(), 1, src.getHeight() - sy0);
        int[] face = new int[sw * sh];
        src.getPixels(face, 0, sw, sx0, sy0, sw, sh);

        float halfW = to.getWidth() / 2f;
        float halfH = to.getHeight() / 2f;
        float cx = to.getLeft() + halfW;
        float cy = to.getTop() + halfH;
        int x0 = Math.max(0, to.getLeft());
        int y0 = Math.max(0, to.getTop());
        int x1 = Math.min(dstW, to.getLeft() + to.getWidth());
        int y1 = Math.min(dstH, to.getTop() + to.getHeight());
        for (int y = y0; y < y1; y++) {
            float v = (y + 0.5f - cy) / halfH;
            int fy = clamp((int) ((y + 0.5f - to.getTop()) * sh / to.getHeight()), 0, sh - 1);
            for (int x = x0; x < x1; x++) {
                float u = (x + 0.5f - cx) / halfW;
                float r = (float) Math.sqrt(u * u + v * v);
                if (r >= 1f) {
                    continue;
                }
                float alpha = r < 0.8f ? 1f : (1f - r) / 0.2f;
                int fx = clamp((int) ((x + 0.5f - to.getLeft()) * sw / to.getWidth()), 0, sw - 1);
                int s = face[fy * sw + fx];
                int d = dst[y * dstW + x];
                dst[y * dstW + x] = blend(s, d, alpha);
            }
        }
    }

    private static int blend(int s, int d, float alpha) {
        int r = Math.round(((s >> 16) & 0xff) * alpha + ((d >> 16) & 0xff) * (1f - alpha));
        int g = Math.round(((s >> 8) & 0xff) * alpha + ((d >> 8) & 0xff) * (1f - alpha));
        int b = Math.round((s & 0xff) * alpha + (d & 0xff) * (1f - alpha));
        return (d & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * One image slot of the engine: the image, whether its preset face model is used, and the
     * faces found in it.
     */
    static class Slot {
        boolean modelEnabled = false;
        FaceModel model = null;
        Bitmap image = null;
        ArrayList<FaceBounds> faces = new ArrayList<FaceBounds>();

        /**
         * Takes a new image. With the model enabled and holding points, its one face is the box
         * of the model's points; otherwise the faces are found in the pixels.
         */
        void load(Bitmap bitmap) {
            image = bitmap;
            faces = new ArrayList<FaceBounds>();
            if (bitmap == null) {
                return;
            }
            if (modelEnabled && model != null && model.getHandle() > 0) {
                FaceBounds bounds = model.getBounds();
                if (bounds != null) {
                    faces.add(bounds);
                }
            } else {
                faces = detect(bitmap);
            }
        }

        int count() {
            return faces.size();
        }

        /**
         * The face at index, or the first face when the index is out of range.
         */
        FaceBounds face(int index) {
            if (faces.isEmpty()) {
                return null;
            }
            return index >= 0 && index < faces.size() ? faces.get(index) : faces.get(0);
        }

        /**
         * The face with the largest box.
         */
        FaceBounds largest() {
            FaceBounds best = null;
            for (FaceBounds f : faces) {
                if (best == null || f.getWidth() * f.getHeight() > best.getWidth() * best.getHeight()) {
                    best = f;
                }
            }
            return best;
        }

        int[] pixels() {
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            return pixels;
        }
    }

    /**
     * A rendered image, kept as pixels until it is copied into a caller's bitmap.
     */
    static class Result {
        final int[] pixels;
        final int width;
        final int height;

        Result(int[] pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }

        /**
         * Copies the result into out (which must be mutable), scaled when the sizes differ.
         */
        void copyTo(Bitmap out) {
            if (out == null) {
                return;
            }
            if (out.getWidth() == width && out.getHeight() == height) {
                out.setPixels(pixels, 0, width, 0, 0, width, height);
                return;
            }
            Bitmap full = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            Bitmap scaled = Bitmap.createScaledBitmap(full, out.getWidth(), out.getHeight(), true);
            int[] scaledPixels = new int[out.getWidth() * out.getHeight()];
            scaled.getPixels(scaledPixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
            out.setPixels(scaledPixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        }
    }

    /**
     * The target image with the source face pasted into the target face, or null when either
     * is missing.
     */
    static Result paste(Slot target, FaceBounds targetFace, Slot source, FaceBounds sourceFace) {
        if (target.image == null || source.image == null || targetFace == null || sourceFace == null) {
            return null;
        }
        int[] pixels = target.pixels();
        pasteFace(source.image, sourceFace, pixels, target.image.getWidth(), target.image.getHeight(), targetFace);
        return new Result(pixels, target.image.getWidth(), target.image.getHeight());
    }
}
