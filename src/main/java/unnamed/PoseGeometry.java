/*
 * Static helpers that transform point arrays of 132 floats, in which point k keeps x at index 2k
 * and y at 2k+1, plus one helper for a three-value angle vector. Each method first checks for null
 * and for the exact length, returns null on a mismatch, and writes its result into a new array,
 * leaving the input unchanged. flipPoints swaps or mirrors the axes and, when isInverse is set,
 * passes its result through reorderPoints, which swaps left and right counterpart points.
 * addArcPoints extends the array to 146 values, adding seven points built by PointInterpolator
 * from two pairs of existing points.
 */
package unnamed;

import android.graphics.PointF;

/**
 * 人脸关键点坐标数组（132个float，即66个点的x、y）的变换工具。
 */
public class PoseGeometry {

    /**
     * 在关键点数组后追加7个点：由点36与点45插值得到的5个点(下标132-141)，以及由点0与点16插值得到的2个点(下标142-145)。
     * @param mat 关键点坐标，长度132
     * @param isRightFlip 为true时偏移方向取反
     * @return 长度146的新数组；输入不合法时返回null
     */
    public static float[] addArcPoints(float[] mat, boolean isRightFlip){
        if (null == mat) {
            return null;
        }

        if (mat.length != 132) {
            return null;
        }

        float[] result = new float[146];
        // The first 66 points are copied unchanged, so the added points take indices 132 to 145,
        // which are points 66 to 72.
        for (int i=0; i < 132; i++) {
            result[i] = mat[i];
        }

        // Multiplies the last argument of every interpolate call, so isRightFlip changes only that
        // argument's sign.
        final int flag = isRightFlip?-1:1;

        // points 36 and 45
        PointF eyePoint1 = new PointF(mat[36*2], mat[36*2+1]);
        PointF eyePoint4 = new PointF(mat[45*2], mat[45*2+1]);
        // Five calls with first arguments 0, 0.15, 0.5, 0.85 and 1, and second arguments 0.55,
        // 0.70, 0.78, 0.70 and 0.55. The sequence is symmetric about the middle call, and the
        // results fill points 66 to 70 in order.
        PointF eyePoint2 = PointInterpolator.interpolate(eyePoint1, eyePoint4, 0, 0.55f * flag);
        result[132] =      eyePoint2.x;
        result[133] =      eyePoint2.y;
        eyePoint2 = PointInterpolator.interpolate(eyePoint1, eyePoint4, 0.15f, .70f * flag);
        result[134] =      eyePoint2.x;
        result[135] =      eyePoint2.y;
        eyePoint2 = PointInterpolator.interpolate(eyePoint1, eyePoint4, 0.5f, .78f * flag);
        result[136] =      eyePoint2.x;
        result[137] =      eyePoint2.y;
        eyePoint2 = PointInterpolator.interpolate(eyePoint1, eyePoint4, 0.85f, .7f * flag);
        result[138] =      eyePoint2.x;
        result[139] =      eyePoint2.y;
        eyePoint2 = PointInterpolator.interpolate(eyePoint1, eyePoint4, 1f, .55f * flag);
        result[140] =      eyePoint2.x;
        result[141] =      eyePoint2.y;

        // points 0 and 16
        PointF jawStart = new PointF(mat[0], mat[1]);
        PointF jawEnd = new PointF(mat[16*2], mat[16*2+1]);

        // Written in reverse order: the call with 0 fills point 72 (indices 144 and 145), and the
        // call with 1 fills point 71 (indices 142 and 143).
        eyePoint2 = PointInterpolator.interpolate(jawStart, jawEnd, 0, 0.2f * flag);
        result[144] =      eyePoint2.x;
        result[145] =      eyePoint2.y;
        eyePoint2 = PointInterpolator.interpolate(jawStart, jawEnd, 1.f, 0.2f * flag);
        result[142] =      eyePoint2.x;
        result[143] =      eyePoint2.y;
        return result;
    }

    /**
     * 旋转俯仰倾斜角度向量
     * @param mat angle vector
     * @param isMirror mirror
     * @return adjusted angle vector.
     */
    public static float[] rotateAngle(float[] mat, boolean isMirror) {
        if (null == mat) {
            return null;
        }

        if (mat.length != 3) {
            return null;
        }

        float[] result = new float[3];
        result[0] = mat[0];
        result[1] = mat[1];
        // Only the third value changes. For example, with mat[2] = 1, mirroring gives 1 - π/2 ≈
        // -0.571, and otherwise the result is -(1 + π/2) ≈ -2.571.
        if (isMirror) {
            result[2] = mat[2] - (float) Math.PI / 2f;
        } else {
            result[2] = -(mat[2] + (float) Math.PI / 2f);
        }

        return result;
    }

    /**
     * 旋转(镜像)存储的人脸2d坐标, 生成新的人脸2d坐标。
     * @param mat original xy, float[132]
     * @param isInverse true: inverse
     * @param isMirrored true: mirror (only together with isInverse)
     * @return image coordinates result.
     */
    public static float[] flipPoints(float[] mat, int w, int h, boolean isInverse, boolean isMirrored) {
        if (null == mat) {
            return null;
        }

        if (mat.length != 132) {
            return null;
        }

        float[] newMat = new float[mat.length];
        for (int j = 0; j < newMat.length; j+=2)
        {
            // Example with w = 100 and h = 200, point (10, 30): without isInverse the result is
            // (70, 10), and with isInverse it is (70, 190).
            newMat[j] = w - mat[j+1];
            if (isInverse)
                newMat[j+1] = h - mat[j];
            else
                newMat[j+1] = mat[j];

            // This overrides both coordinates with a plain swap, so with isInverse and isMirrored
            // the point (10, 30) becomes (30, 10). isMirrored without isInverse has no effect.
            if (isInverse && isMirrored){
                newMat[j] = mat[j+1];
                newMat[j+1] = mat[j];
            }
        }
        {// swap points 63 and 65
            // This swap runs in every case. With isInverse, reorderPoints swaps 63 and 65 again,
            // so in that case each of the two transformed points ends up back at its own index.
            float fX = newMat[63 * 2];
            float fY = newMat[63 * 2 + 1];
            newMat[63 * 2] = newMat[65 * 2];
            newMat[63 * 2 + 1] = newMat[65 * 2 + 1];
            newMat[65 * 2] = fX;
            newMat[65 * 2 + 1] = fY;
        }
        if (isInverse)
            return reorderPoints(newMat);

        return newMat;
    }

    /**
     * 旋转存储的人脸2d坐标, 生成新的人脸2d坐标。
     * @param mat original xy, float[132]
     * @return image coordinates result.
     */
    public static float[] rotatePoints(float[] mat, int w, int h) {
        if (null == mat) {
            return null;
        }
        if (mat.length != 132) {
            return null;
        }
        float[] newMat = new float[mat.length];
        for (int j = 0; j < newMat.length; j+=2)
        {
            // Example with h = 200: the point (10, 30) becomes (30, 190). This matches flipPoints
            // with isInverse, minus that method's reordering.
            newMat[j] = mat[j+1];
            newMat[j+1] = h - mat[j];
        }
        {// swap points 63 and 65
            float fX = newMat[63 * 2];
            float fY = newMat[63 * 2 + 1];
            newMat[63 * 2] = newMat[65 * 2];
            newMat[63 * 2 + 1] = newMat[65 * 2 + 1];
            newMat[65 * 2] = fX;
            newMat[65 * 2 + 1] = fY;
        }
        return newMat;
    }

    /**
     * 将数组存储的人脸2d坐标按左右镜像重新排列（左右对应的点互换）, 生成新的人脸2d坐标。
     * @param mat original xy, float[132]
     * @return image coordinates result.
     */
    public static float[] reorderPoints(float[] mat)
    {
        if (null == mat) {
            return null;
        }
        if (mat.length != 132) {
            return null;
        }

        float[] newMat = new float[132];
        // The copy comes first because points 27 to 30, 33, 61 and 64 are never reassigned below
        // and keep their values.
        for (int j = 0; j < mat.length; j++)
        {
            newMat[j] = mat[j];
        }

        // point i <- point 16 - i
        for (int i = 0; i < 17; i++) {
            // 33 - 2i - 1 is the x index of point 16 - i. For example, i = 3 reads indices 26 and
            // 27 (point 13), and i = 8 maps point 8 onto itself.
            newMat[2*i] = mat[33 - 2*i -1];
            newMat[2*i+1] = mat[33-2*i];
        }

        // point i <- point 43 - i
        for (int i = 17; i < 27; i++) {
            // 87 - 2i - 1 equals 2(43 - i), so i = 17 reads point 26 and i = 26 reads point 17.
            newMat[2*i] = mat[87 - 2*i -1];
            newMat[2*i+1] = mat[87-2*i];
        }

        // Every assignment reads from mat rather than newMat, so the order of these pairwise swaps
        // does not matter. Because each mapping is a swap, applying reorderPoints twice gives back
        // the input values.
        newMat[31*2] = mat[35*2];
        newMat[31*2 + 1] = mat[35*2 + 1];
        newMat[32*2] = mat[34*2];
        newMat[32*2 + 1] = mat[34*2 + 1];

        newMat[34*2] = mat[32*2];
        newMat[34*2 + 1] = mat[32*2 + 1];
        newMat[35*2] = mat[31*2];
        newMat[35*2 + 1] = mat[31*2 + 1];

        newMat[36*2] = mat[45*2];
        newMat[36*2 + 1] = mat[45*2 + 1];
        newMat[37*2] = mat[44*2];
        newMat[37*2 + 1] = mat[44*2 + 1];
        newMat[38*2] = mat[43*2];
        newMat[38*2 + 1] = mat[43*2 + 1];
        newMat[39*2] = mat[42*2];
        newMat[39*2 + 1] = mat[42*2 + 1];
        newMat[40*2] = mat[47*2];
        newMat[40*2 + 1] = mat[47*2 + 1];
        newMat[41*2] = mat[46*2];
        newMat[41*2 + 1] = mat[46*2 + 1];
        newMat[42*2] = mat[39*2];
        newMat[42*2 + 1] = mat[39*2 + 1];
        newMat[43*2] = mat[38*2];
        newMat[43*2 + 1] = mat[38*2 + 1];
        newMat[44*2] = mat[37*2];
        newMat[44*2 + 1] = mat[37*2 + 1];
        newMat[45*2] = mat[36*2];
        newMat[45*2 + 1] = mat[36*2 + 1];
        newMat[46*2] = mat[41*2];
        newMat[46*2 + 1] = mat[41*2 + 1];
        newMat[47*2] = mat[40*2];
        newMat[47*2 + 1] = mat[40*2 + 1];

        // point i <- point 102 - i
        for (int i = 48; i < 55; i++) {
            // i = 48 reads point 54, and i = 51 reads point 51 itself, the middle of the range.
            newMat[2*i] = mat[205 - 2*i -1];
            newMat[2*i+1] = mat[205-2*i];
        }
        // point i <- point 114 - i
        for (int i = 55; i < 60; i++) {
            // i = 55 reads point 59, and i = 57 maps point 57 onto itself.
            newMat[2*i] = mat[229 - 2*i -1];
            newMat[2*i+1] = mat[229-2*i];
        }

        // Points 60 and 62 swap, and 61 keeps its copied value. Points 63 and 65 swap the same way
        // below, while 64 stays.
        newMat[60*2] = mat[62*2];
        newMat[60*2 + 1] = mat[62*2 + 1];
        newMat[62*2] = mat[60*2];
        newMat[62*2 + 1] = mat[60*2 + 1];

        newMat[63*2] = mat[65*2];
        newMat[63*2 + 1] = mat[65*2 + 1];
        newMat[65*2] = mat[63*2];
        newMat[65*2 + 1] = mat[63*2 + 1];

        return newMat;
    }
}
