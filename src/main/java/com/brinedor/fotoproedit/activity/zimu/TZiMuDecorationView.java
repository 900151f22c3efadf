/*
 * Renders a subtitle decoration. handleData composes every element of a TZiMuResInfo into one
 * off-screen bitmap, and the view draws that bitmap through a scale-and-rotate matrix while sizing
 * and placing itself so its box wraps the rotated result. Gesture input arrives as a pending
 * offset, scale and angle, which updateLabelView combines with the committed values;
 * storeTransform folds the pending values into the committed ones. Text edits go through
 * setTextByTag, which rebuilds the bitmap and lays the view out again, and hit tests and outline
 * points map each label's rectangle through the same transform used for drawing. handleData must
 * run first, since updateLabelView and the text setters read srcBitmap and zimuInfo.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.FontInfo;
import unnamed.FontManager;
import unnamed.IntSize;
import unnamed.ChineseConverter;
import unnamed.DensityUtils;
import unnamed.PolygonUtils;

/**
 * An ImageView whose visible content comes from srcBitmap drawn through mMatrix in onDraw, with
 * its size and margins rewritten by updateLabelView on every change.
 */
public class TZiMuDecorationView extends ImageView {
    private String TAG = "TZiMuDecorationView";
    // repeat
    private TZiMuLabelInfo repeatInfo;
    /**
     * Fixed key under which the repeat label's corners go into labelPosArray; common text labels
     * get keys from 1000 upward, so the two ranges stay apart.
     */
    private Integer repeatTag = 900;
    /**
     * Copied from the resource by handleData; it selects the repeat branch in each tag-based
     * getter and in setTextByTag.
     */
    private boolean isRepeat = false;
    /**
     * For compose labels each entry holds only that label's slice of composeStr, not the full
     * text.
     */
    private HashMap<Integer, String> textArray = new HashMap<Integer, String>(); // 存储tag对应的text
    /**
     * Corners are unscaled bitmap coordinates in the order lt, rt, rb, lb as built by getRectPts;
     * scaling and rotation are applied only when they are read.
     */
    private HashMap<Integer, ArrayList<PointF>> labelPosArray = new HashMap<Integer, ArrayList<PointF>>(); // 存储每个tag的pos
    /**
     * Kept in viewArray order, which is also the order setTextByTag uses to hand out text slices.
     */
    private ArrayList<Integer> composeTagArray = new ArrayList<Integer>(); // 存储组合的多个tag
    private HashMap<Integer, TZiMuLabelInfo> allLabelArray = new HashMap<Integer, TZiMuLabelInfo>(); // 存与tag对应的label

    /**
     * Full text shared by all compose labels: first the compose labels' texts joined, then
     * whatever setTextByTag stores, even beyond the summed limits.
     */
    private String composeStr = "";
    private String repeatStr = "";

    private PointF centerPt = new PointF(); // 贴图的中点的位置
    /**
     * Rotated corners of the scaled bitmap in view-local coordinates, rewritten by
     * updateLabelView; isTouchView and the corner getters read them.
     */
    private PointF bgltPt = new PointF();
    private PointF bgrtPt = new PointF();
    private PointF bgrbPt = new PointF();
    private PointF bglbPt = new PointF();

    /**
     * The effective scale is lastScale × newScale and the effective angle, in degrees, is
     * lastAngle − newAngle. lastScale starts at 0.5, so a newly loaded decoration is shown at half
     * its composed size.
     */
    private float newScale = 1.0f;
    private float lastScale = 0.5f;
    private float newAngle = 0;
    private float lastAngle = 0;
    private PointF newPoint = new PointF(); // 缓存点
    private Bitmap srcBitmap; // 资源图片的原始bitmap

    /**
     * Rebuilt by updateLabelView and read only by onDraw.
     */
    private Matrix mMatrix = new Matrix(); // 用于处理bitmap的旋转，缩放等操作

    private float viewW; // View的宽度,如果旋转，也就是旋转后的view的宽度
    private float viewH; // View的高度

    /**
     * Shift that moves the rotated bitmap's centre to the centre of its bounding box, so no corner
     * falls at a negative view coordinate; drawing, label hit tests and outline points all add it.
     */
    private float tranY = 0;
    private float tranX = 0;

    private TZiMuResInfo zimuInfo; // 存储字幕信息

    private TextPaint mPaint; // 用于文字的绘制

    public TZiMuDecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TZiMuDecorationView(Context context) {
        super(context);

    }

    /**
     * Because lastScale × newScale and lastAngle − newAngle keep their values, nothing moves on
     * screen. The call only resets the pending values to identity so the next gesture is measured
     * from here. Example: lastScale 0.5 and newScale 2 become 1 and 1.
     */
    public void storeTransform() {
        centerPt.x += newPoint.x;
        centerPt.y += newPoint.y;

        newPoint.x = 0;
        newPoint.y = 0;

        lastScale *= newScale;
        newScale = 1;

        lastAngle -= newAngle;
        newAngle = 0;

    }

    /**
     * Copies the coordinates instead of keeping the caller's object. The pending offset is kept,
     * so the view is centred on point + newPoint.
     */
    public void setCenterPoint(PointF point) {
        centerPt.x = point.x;
        centerPt.y = point.y;

        updateLabelView();
    }

    /**
     * Returns the live field, not a copy; writing to it changes the position only at the next
     * updateLabelView.
     */
    public PointF getCenterPoint() {
        return centerPt;
    }

    /**
     * Replaces rather than adds to the pending offset, so callers pass the total drag since the
     * gesture began.
     */
    public void setNewTranslate(PointF point) {
        newPoint.x = point.x;
        newPoint.y = point.y;

        updateLabelView();
    }

    /**
     * Both values are relative to the committed state: the scale multiplies lastScale and the
     * angle is subtracted from lastAngle.
     */
    public void setNewScaleAndRotate(float scale, float angle) {
        newScale = scale;
        newAngle = angle;

        updateLabelView();
    }

    /**
     * Parent-coordinate left edge of the view, the same value updateLabelView uses for leftMargin
     * before its int cast.
     */
    private float getViewLeft() {
        return centerPt.x + newPoint.x - viewW / 2;
    }

    private float getViewTop() {
        return centerPt.y + newPoint.y - viewH / 2;
    }

    /**
     * The corner getters add the view origin to the view-local rotated corners, giving the
     * bitmap's corners in parent coordinates.
     */
    public PointF getLeftTopPt() {
        return new PointF(getViewLeft() + bgltPt.x, getViewTop() + bgltPt.y);
    }

    public PointF getLeftBottomPt() {
        return new PointF(getViewLeft() + bglbPt.x, getViewTop() + bglbPt.y);
    }

    public PointF getRightTopPt() {
        return new PointF(getViewLeft() + bgrtPt.x, getViewTop() + bgrtPt.y);
    }

    public PointF getRightBottomPt() {
        return new PointF(getViewLeft() + bgrbPt.x, getViewTop() + bgrbPt.y);
    }

    /**
     * Rotates the four corners of the scaled bitmap about its middle. Their extent gives viewW and
     * viewH, and the crossing of the diagonals gives the rotated centre, which tranX and tranY
     * move to the box centre. Example: a 200×100 bitmap, scale 1 and angle 90 give corners
     * (150,−50), (150,150), (50,150), (50,−50). That is a 100×200 box with centre (100,50) and a
     * shift of (−50,50), so the corners end at (100,0), (100,200), (0,200), (0,0).
     */
    public void updateLabelView() {

        float arot = lastAngle - newAngle;
        float scale = getScale();

        PointF lt = new PointF(0, 0);
        PointF rt = new PointF(srcBitmap.getWidth() * scale, 0);
        PointF rb = new PointF(srcBitmap.getWidth() * scale, srcBitmap.getHeight() * scale);
        PointF lb = new PointF(0, srcBitmap.getHeight() * scale);
        // 缩放后的中点坐标
        PointF midPt = new PointF(srcBitmap.getWidth() * scale / 2, srcBitmap.getHeight() * scale / 2);

        // roationPoint shifts its second argument in place, which does not matter here because lt,
        // rt, rb and lb are fresh objects.
        lt = roationPoint(midPt, lt, arot);
        rt = roationPoint(midPt, rt, arot);
        rb = roationPoint(midPt, rb, arot);
        lb = roationPoint(midPt, lb, arot);

        bgltPt = lt;
        bgrtPt = rt;
        bgrbPt = rb;
        bglbPt = lb;

        // Width and height of the axis-aligned box around the rotated corners; these become the
        // layout size.
        PointF pt = getRectSize(bgltPt, bgrtPt, bgrbPt, bglbPt);

        // The diagonals rt–lb and lt–rb cross at the rotated centre, which is then moved to
        // (viewW/2, viewH/2).
        PointF inp = intersects(bgrtPt, bglbPt, bgltPt, bgrbPt); // 求交点

        tranX = pt.x / 2 - inp.x;
        tranY = pt.y / 2 - inp.y;

        // 更新内部label位置
        // label的旋转，缩放的中点需要重新计算

        bgrtPt = resetPt(bgrtPt, tranX, tranY);
        bgltPt = resetPt(bgltPt, tranX, tranY);
        bgrbPt = resetPt(bgrbPt, tranX, tranY);
        bglbPt = resetPt(bglbPt, tranX, tranY);

        viewW = pt.x;
        viewH = pt.y;

        // Same order as the corner math (scale, rotate about the scaled middle, shift by tran), so
        // drawn pixels line up with the stored corners and the label hit tests.
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postRotate(arot, srcBitmap.getWidth() * scale / 2, srcBitmap.getHeight() * scale / 2);
        mMatrix.postTranslate(tranX, tranY);

        // New params on every call. With gravity LEFT|TOP the margins act as absolute offsets that
        // centre the box on centerPt + newPoint, and the MATCH_PARENT values are replaced by the
        // explicit width and height.
        android.widget.FrameLayout.LayoutParams lLP = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lLP.gravity = Gravity.LEFT | Gravity.TOP;
        lLP.leftMargin = (int) (centerPt.x + newPoint.x - viewW / 2);
        lLP.topMargin = (int) (centerPt.y + newPoint.y - viewH / 2);
        lLP.width = (int) viewW;
        lLP.height = (int) viewH;
        setLayoutParams(lLP);
    }

    /**
     * Combined committed and pending scale.
     */
    private float getScale() {
        return newScale * lastScale;
    }

    /**
     * Effective angle in degrees; positive values turn the same way as Matrix.postRotate.
     */
    private float getRotate() {
        return lastAngle - newAngle;
    }

    /**
     * Returns a new point and leaves pt unchanged.
     */
    private PointF resetPt(PointF pt, float tx, float ty) {
        return new PointF(pt.x + tx, pt.y + ty);
    }

    // 求重置点的位置，，得出布局的宽高
    /**
     * 属于 A，B，C，D四个点
     * 
     * @param a
     * @param b
     * @param c
     * @param d
     * @return
     */
    private PointF getRectSize(PointF a, PointF b, PointF c, PointF d) {

        // Returns the width and height of the axis-aligned box around the four points, as max
        // minus min of x and of y, whatever order the points come in.
        PointF result = new PointF(0, 0);

        float tx = a.x;

        if (b.x > tx)
            tx = b.x;
        if (c.x > tx)
            tx = c.x;
        if (d.x > tx)
            tx = d.x;

        float bkx = a.x;

        if (b.x < bkx)
            bkx = b.x;
        if (c.x < bkx)
            bkx = c.x;
        if (d.x < bkx)
            bkx = d.x;

        result.x = tx - bkx;

        float y = a.y;

        float ky = a.y;

        if (b.y > y)
            y = b.y;
        if (c.y > y)
            y = c.y;
        if (d.y > y)
            y = d.y;

        if (b.y < ky)
            ky = b.y;
        if (c.y < ky)
            ky = c.y;
        if (d.y < ky)
            ky = d.y;

        result.y = y - ky;

        return result;
    }

    /**
     * 计算两条线的焦点坐标,AB,CD两条线的交点
     * 
     * @param a
     * @param b
     * @param c
     * @param d
     * @return
     */
    private PointF intersects(PointF a, PointF b, PointF c, PointF d) {

        PointF e = new PointF(0, 0);
        // Writes the crossing of lines AB and CD as C + t·(D − C), where t = d1/d2 is a ratio of
        // cross products; d2 is zero when the lines are parallel.
        double d1 = (b.y - a.y) * (a.x - c.x) - (b.x - a.x) * (a.y - c.y);
        double d2 = (b.y - a.y) * (d.x - c.x) - (b.x - a.x) * (d.y - c.y);

        // 线段所在直线的交点坐标 (x , y)

        e.x = (int) (c.x + (d.x - c.x) * d1 / d2);
        // Both coordinates are truncated to whole pixels by the int casts.
        e.y = (int) (c.y + (d.y - c.y) * d1 / d2);

        return e;
    }

    /**
     * Rotates orgPt about centerPt by angle degrees. It first shifts orgPt itself to be relative
     * to the centre, so callers pass a point they no longer need. The polar angle is rebuilt per
     * quadrant, the angle is added, and the new coordinates are rounded to whole pixels. Example:
     * centre (50,50), point (100,50), 90° gives offset (50,0), r 50, polar angle 0, then (0,50),
     * so the result is (50,100).
     */
    public static PointF roationPoint(PointF centerPt, PointF orgPt, float angle) {
        orgPt.x = orgPt.x - centerPt.x;
        orgPt.y = orgPt.y - centerPt.y;

        PointF pt = new PointF();

        double r = Math.sqrt((orgPt.x * orgPt.x) + (orgPt.y * orgPt.y)); // 点的半径
        // A point at the centre has no angle; the centre object itself is returned, not a copy.
        if (orgPt.x == 0 && orgPt.y == 0) {
            return centerPt;
        }

        double digree;
        if (orgPt.x >= 0 && orgPt.y >= 0) { // 第一象限
            digree = Math.asin(orgPt.y / r);
        } else if (orgPt.x < 0 && orgPt.y >= 0) { // 第二象限
            // asin spans only −π/2..π/2, so each quadrant uses the coordinate that keeps the ratio
            // non-negative and adds that quadrant's base angle, giving 0..2π overall. Example:
            // (−3,4) has r 5, and asin(3/5) + π/2 ≈ 2.214 rad, the polar angle of (−3,4).
            digree = Math.asin(Math.abs(orgPt.x) / r) + Math.PI / 2;
        } else if (orgPt.x < 0 && orgPt.y < 0) { // 第三象限
            digree = Math.asin(Math.abs(orgPt.y) / r) + Math.PI;
        } else if (orgPt.x >= 0 && orgPt.y < 0) { // 第四象限
            digree = Math.asin(orgPt.x / r) + Math.PI * 3 / 2;
        } else {
            digree = 0;
        }

        // angle is in degrees while digree is in radians, hence the conversion round trip.
        double end = degreeToRadian(radianToDegree(digree) + angle);

        pt.x = Math.round((r * (Math.cos(end))));
        pt.y = Math.round((r * (Math.sin(end))));

        pt.x = pt.x + centerPt.x;
        pt.y = pt.y + centerPt.y;

        return pt;
    }

    /**
     * 获取view 大小
     * 
     * @return
     */
    public IntSize getViewSize() {

        // Sizes are truncated to int; they are only meaningful after updateLabelView.
        return new IntSize((int) viewW, (int) viewH);
    }

    /**
     * 触摸点是否在视图中
     * 
     * @param pt
     * @return
     */
    public boolean isTouchView(PointF pt) {

        // Converts the parent point to view-local coordinates so it can be compared with the
        // rotated bitmap corners.
        Log.e(TAG, "isTouchView:" + pt);

        float x = pt.x - getViewLeft();
        float y = pt.y - getViewTop();
        PointF p = new PointF(x, y);

        return PolygonUtils.isPointInPolygon(bgltPt, bgrtPt, bgrbPt, bglbPt, p);
    }

    /**
     * Returns the tag of the first label whose transformed rectangle contains the point, or −1.
     * HashMap key order is unspecified, so for overlapping labels the winner does not follow
     * viewArray order. In repeat mode the rectangle is stored under 900.
     */
    public int getTagByPt(PointF pt) {

        float x = pt.x - getViewLeft();
        float y = pt.y - getViewTop();
        PointF p = new PointF(x, y);

        boolean flag = isRepeat;

        Iterator<Integer> it = labelPosArray.keySet().iterator();

        int key = -1;
        while (it.hasNext()) {
            key = it.next();
            ArrayList<PointF> rectPt = labelPosArray.get(key);
            flag = isTouchLabel(rectPt, p);
            Log.e(TAG, "Arraylist<pointf>:" + rectPt + ",flag:" + flag);
            if (flag)
                return key;
        }
        return -1;
    }

    /**
     * For a compose tag the limit is the sum over every compose label, which matches how
     * setTextByTag splits the text; for example, limits 3 and 4 give 7. A non-negative tag must be
     * one registered by handleData, because the looked-up info is dereferenced.
     */
    public int getMaxLengthByTag(int tag) {

        if (tag < 0)
            return 0;

        if (isRepeat) {
            return repeatInfo.maxLength;
        }

        if (composeTagArray.contains(tag)) { // 多个label做了合并
            int len = 0;
            for (int i = 0; i < composeTagArray.size(); i++) {
                int tg = composeTagArray.get(i);
                TZiMuLabelInfo info = allLabelArray.get(tg);
                len += info.maxLength;
            }
            return len;
        }

        TZiMuLabelInfo info = allLabelArray.get(tag);
        return info.maxLength;
    }

    /**
     * 获取可视化元素的点集合
     * 
     * @return
     */
    public HashMap<Integer, ArrayList<PointF>> getDotterLinePtsByTag(int tag) {
        // Returns outline corners in parent coordinates, keyed by tag: every compose member for a
        // compose tag, otherwise the single label or the repeat label. The map is empty for a
        // negative tag, and labels lacking either stored corners or info are left out.
        HashMap<Integer, ArrayList<PointF>> linesPt = new HashMap<Integer, ArrayList<PointF>>();

        if (tag < 0)
            return linesPt;

        if (composeTagArray.contains(tag)) {
            for (int i = 0; i < composeTagArray.size(); i++) {
                int tg = composeTagArray.get(i);
                ArrayList<PointF> ptArray = labelPosArray.get(tg);
                TZiMuLabelInfo info = allLabelArray.get(tg);

                if (info != null && ptArray != null)
                    linesPt.put(tg, resetRectPts(ptArray, info.angle));
            }
        }
        else {
            ArrayList<PointF> ptArray = labelPosArray.get(tag);
            TZiMuLabelInfo info = allLabelArray.get(tag);
            if (isRepeat) {
                info = repeatInfo;
            }
            if (info != null && ptArray != null) {
                ArrayList<PointF> array = resetRectPts(ptArray, info.angle);
                linesPt.put(tag, array);
            }
        }
        return linesPt;
    }

    /**
     * Maps a label's four unscaled corners to parent coordinates. It scales them, rotates them
     * about the scaled bitmap middle by the view angle plus the label's own angle, adds tranX and
     * tranY, then adds the view origin. A list that does not hold exactly four points gives an
     * empty list.
     */
    private ArrayList<PointF> resetRectPts(ArrayList<PointF> pts, float labelAngle) {
        if (pts == null || pts.size() != 4) {
            return new ArrayList<PointF>();
        }
        ArrayList<PointF> list = new ArrayList<PointF>();
        float arot = getRotate();
        float scale = getScale();

        PointF midPt = new PointF(srcBitmap.getWidth() * scale / 2, srcBitmap.getHeight() * scale / 2);
        for (int i = 0; i < pts.size(); i++) {
            // Copying each point keeps the stored corners in labelPosArray unscaled, since scaling
            // and roationPoint would otherwise alter them in place.
            PointF pt = new PointF(pts.get(i).x, pts.get(i).y);
            pt.x = pt.x * scale;
            pt.y = pt.y * scale;

            pt = roationPoint(midPt, pt, arot + labelAngle);
            pt = resetPt(pt, tranX, tranY);
            pt.set(pt.x + getViewLeft(), pt.y + getViewTop());
            list.add(pt);
        }

        if (list == null || list.size() != 4) {

            return new ArrayList<PointF>();
        }
        else {
            return list;
        }
    }

    /**
     * Builds a new FontInfo from the matching label's four font fields, or from repeatInfo in
     * repeat mode. It returns null for a negative or unknown tag. The scan compares info.tag,
     * which equals the map key for entries added by createComZimuBmp.
     */
    public FontInfo getFontStrByTag(int tag) {
        if (tag < 0)
            return null;

        if (isRepeat) {
            FontInfo info = new FontInfo();
            info.fontFileName = repeatInfo.fontFileName;
            info.fontKey = repeatInfo.fontKey;
            info.fontName = repeatInfo.fontName;
            info.fontSource = repeatInfo.fontSource;
            return info;
        }

        Iterator<Integer> it = allLabelArray.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            TZiMuLabelInfo info = allLabelArray.get(key);
            if (info.tag == tag) {
                FontInfo fontInfo = new FontInfo();
                fontInfo.fontFileName = info.fontFileName;
                fontInfo.fontKey = info.fontKey;
                fontInfo.fontName = info.fontName;
                fontInfo.fontSource = info.fontSource;
                return fontInfo;
            }
        }

        return null;
    }

    /**
     * Every compose tag returns the whole composeStr rather than its own slice.
     */
    public String getTextByTag(int tag) {
        if (tag < 0)
            return "";

        if (isRepeat) {
            return repeatStr;
        }

        if (composeTagArray.contains(tag)) { // 多个label做了合并
            return composeStr;
        }

        if (textArray != null) { // 只是单个
            String lab = textArray.get(tag);
            if (lab != null)
                return lab;
        }

        return "";
    }

    /**
     * Null or empty text is ignored. Otherwise the text is stored, the affected labels switch from
     * their preset image to rendered text, and the whole bitmap is rebuilt. updateLabelView then
     * resizes the view, since new repeat text can change the bitmap size.
     */
    public void setTextByTag(String text, int tag) {

        if (text == null || text.length() == 0)
            return;

        if (isRepeat) { // repeatinfo

            createRepeatZimuBmp(zimuInfo, true, text);

        }
        else {
            if (!composeTagArray.contains(tag)) { // 只是单个
                textArray.put(tag, text);

                // Only the first label in viewArray with this tag is switched to rendered text.
                for (int i = 0; i < zimuInfo.viewArray.size(); i++) {
                    TZiMuLabelInfo info = zimuInfo.viewArray.get(i);
                    if (info.tag == tag) {
                        info.showImage = false;
                        break;
                    }
                }

            }
            else { // 多个label做了合并
                composeStr = new String(text);

                String ss = text;

                // Splits the text across the compose labels in order, each taking at most its
                // maxLength. Text past the summed limits is not put in textArray, though
                // composeStr keeps it. Example: limits 3 and 4 with "ABCDEFGHI" give "ABC" and
                // "DEFG"; with "AB" the second label gets an empty string.
                for (int i = 0; i < composeTagArray.size(); i++) {
                    int tg = composeTagArray.get(i);
                    TZiMuLabelInfo info = allLabelArray.get(tg);
                    int len = info.maxLength;
                    if (ss.length() > len) { // 字符串还有剩余
                        String tmp = ss.substring(0, len);
                        ss = ss.substring(len, ss.length());
                        textArray.put(tg, tmp);

                    }
                    else {
                        textArray.put(tg, ss);
                        ss = "";
                    }
                }

                // Every compose label switches to rendered text, including those that received an
                // empty slice.
                for (int i = 0; i < zimuInfo.viewArray.size(); i++) {
                    TZiMuLabelInfo info = zimuInfo.viewArray.get(i);
                    if (info.isCompose) {
                        info.showImage = false;
                    }
                }

            }

            createComZimuBmp(zimuInfo, true);
        }
        updateLabelView();

    }

    /**
     * Maps the stored corners to view-local coordinates with the view's scale, rotation and tran
     * offset. It then tests the point, already made view-local by getTagByPt, against that quad.
     */
    private boolean isTouchLabel(ArrayList<PointF> pts, PointF pt) {
        if (pts == null || pts.size() != 4)
            return false;

        ArrayList<PointF> list = new ArrayList<PointF>();

        float arot = getRotate();
        float scale = getScale();

        PointF midPt = new PointF(srcBitmap.getWidth() * scale / 2, srcBitmap.getHeight() * scale / 2);
        for (int i = 0; i < pts.size(); i++) {
            PointF pp = new PointF(pts.get(i).x, pts.get(i).y);
            pp.x = pp.x * scale;
            pp.y = pp.y * scale;

            pp = roationPoint(midPt, pp, arot);
            pp = resetPt(pp, tranX, tranY);
            list.add(pp);
        }

        if (list == null || list.size() != 4) {
            return false;
        }
        else {

            return PolygonUtils.isPointInPolygon(list.get(0), list.get(1), list.get(2), list.get(3), pt);
        }
    }

    /**
     * ImageView first draws any drawable of its own; the composed bitmap goes on top, and nothing
     * extra is drawn before handleData has built it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null)
            canvas.drawBitmap(srcBitmap, mMatrix, getPaint());
    }

    public TZiMuResInfo getInfo() {
        return zimuInfo;
    }

    /**
     * Stores the resource, picks the mode and builds srcBitmap and the tag maps. It does not call
     * updateLabelView, so the matrix and layout stay unset until a position, transform or text
     * call.
     */
    public void handleData(TZiMuResInfo info) {

        isRepeat = info.isRepeat;
        zimuInfo = info;

        if (isRepeat) {
            handleRepeatData(info);
        }
        else {
            handleCommonData(info);
        }
    }

    private void handleCommonData(TZiMuResInfo info) {
        createComZimuBmp(info, false);
    }

    private void handleRepeatData(TZiMuResInfo info) {
        createRepeatZimuBmp(info, false, "");
    }

    /**
     * Draws the elements of viewArray in order onto a bitmap of the resource's viewSize, so later
     * elements cover earlier ones. With isRefresh false it also assigns tags from 1000, records
     * each text label's text, corners and compose membership, and draws its preset image. With
     * isRefresh true it reuses those tags and draws either the preset image or text from
     * textArray, depending on showImage.
     */
    private void createComZimuBmp(TZiMuResInfo info, boolean isRefresh) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(3f);

        Bitmap bitmap = Bitmap.createBitmap(info.viewSize.getWidth(), info.viewSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Only text labels take a tag, so the first text label gets 1000 and the next 1001,
        // whatever background images sit between them.
        int tag = 1000;

        for (int i = 0; i < info.viewArray.size(); i++) { // 遍历字幕各元素

            TZiMuLabelInfo lab = info.viewArray.get(i);

            if (lab.viewType == TZiMuLabelInfo.ZIMUVIEWTYPE.ZIMUWORD_BGIMAGE) { // 背景图

                Bitmap bg = lab.getBitmap(lab.imageName);
                // A null source rect stretches the whole background image into lab.rect.
                canvas.drawBitmap(bg, null, lab.rect, paint);
            }
            else if (lab.viewType == TZiMuLabelInfo.ZIMUVIEWTYPE.ZIMUWORD_TEXT) { // 文字

                if (isRefresh) { // 是否刷新数据

                    if (lab.showImage) { // 是个图片

                        Bitmap src = lab.getBitmap(lab.imageName);

                        Matrix mat = new Matrix();
                        // Scales the image to the rect's height with its aspect kept, rotates it
                        // by the label angle about its own centre, and translates that centre onto
                        // the rect centre. Example: a 100×50 image in a rect 25 high gives scale
                        // 0.5, and its centre (50,25) moves to the rect's middle.
                        float scale = lab.rect.height() / (float) src.getHeight();
                        float midX = lab.rect.left + lab.rect.width() / 2;
                        float midY = lab.rect.top + lab.rect.height() / 2;

                        mat.postScale(scale, scale, src.getWidth() / 2, src.getHeight() / 2);
                        mat.postRotate(lab.angle, src.getWidth() / 2, src.getHeight() / 2);
                        mat.postTranslate(midX - src.getWidth() / 2, midY - src.getHeight() / 2);

                        canvas.drawBitmap(src, mat, paint);
                    }
                    else {
                        Rect orgRect = lab.rect;
                        String text = textArray.get(lab.tag);

                        Bitmap bmp = getTextBitmap(lab, text);
                        if (bmp != null) {

                            Rect realRect = new Rect();

                            // The width comes from the rect height and the text bitmap's aspect
                            // ratio, so longer text is wider than the rect rather than shrunk into
                            // it. Example: a 400×100 text bitmap in a rect 30 high gives w 120;
                            // centred on x 200 it spans 140..260.
                            int w = (int) (orgRect.height() * ((float) bmp.getWidth() / bmp.getHeight()));
                            switch (lab.align) {
                            case ZACENTER:
                                Point pt = new Point((orgRect.left + orgRect.right) / 2, (orgRect.top + orgRect.bottom) / 2);
                                realRect = new Rect(pt.x - w / 2, orgRect.top, pt.x + w / 2, orgRect.bottom);
                                break;
                            case ZALEFT:
                                realRect = new Rect(orgRect.left, orgRect.top, orgRect.left + w, orgRect.bottom);
                                break;
                            case ZARIGHT:
                                realRect = new Rect(orgRect.right - w, orgRect.top, orgRect.right, orgRect.bottom);
                                break;
                            // Any other alignment is treated as centred.
                            default:
                                pt = new Point((orgRect.left + orgRect.right) / 2, (orgRect.top + orgRect.bottom) / 2);
                                realRect = new Rect(pt.x - w / 2, orgRect.top, pt.x + w / 2, orgRect.bottom);
                            }

                            Matrix mat = new Matrix();

                            float scale = realRect.height() / (float) bmp.getHeight();

                            float midX = realRect.left + realRect.width() / 2;
                            float midY = realRect.top + realRect.height() / 2;

                            mat.postScale(scale, scale, bmp.getWidth() / 2, bmp.getHeight() / 2);
                            mat.postRotate(lab.angle, bmp.getWidth() / 2, bmp.getHeight() / 2);
                            mat.postTranslate(midX - bmp.getWidth() / 2, midY - bmp.getHeight() / 2);

                            canvas.drawBitmap(bmp, mat, paint);
                        }

                    }

                }
                else {

                    Rect rect = lab.rect;

                    // Tags are assigned on this first pass only; refresh passes rely on lab.tag
                    // keeping this value.
                    lab.tag = tag;
                    textArray.put(lab.tag, lab.text); // 存储文字
                    lab.showImage = true; // 文字还未做动态改变

                    tag++;

                    ArrayList<PointF> pts = getRectPts(rect);
                    labelPosArray.put(lab.tag, pts);
                    allLabelArray.put(lab.tag, lab);

                    if (lab.isCompose) { // 多个label做了组合
                        composeTagArray.add(lab.tag);
                        // Joins the compose labels' texts in viewArray order into composeStr.
                        composeStr = String.format("%s%s", composeStr, lab.text);
                    }

                    Bitmap src = lab.getBitmap(lab.imageName);

                    Matrix mat = new Matrix();
                    float scale = lab.rect.height() / (float) src.getHeight();
                    float midX = lab.rect.left + lab.rect.width() / 2;
                    float midY = lab.rect.top + lab.rect.height() / 2;

                    mat.postScale(scale, scale, src.getWidth() / 2, src.getHeight() / 2);
                    mat.postRotate(lab.angle, src.getWidth() / 2, src.getHeight() / 2);
                    mat.postTranslate(midX - src.getWidth() / 2, midY - src.getHeight() / 2);

                    canvas.drawBitmap(src, mat, paint);
                }
            }
        }

        srcBitmap = bitmap;
    }

    /**
     * Builds the repeat-mode bitmap. The base canvas of viewSize grows along one axis by however
     * much the repeat text is longer than its slot, and background pieces are placed against the
     * grown edges. The first pass uses the first REPEATTEXT label as repeatInfo and sizes from its
     * preset image scaled by scaledDensity; refresh passes size from the bitmap getRepeatBitmap
     * builds for the new text.
     */
    private void createRepeatZimuBmp(TZiMuResInfo info, boolean isRefresh, String text) {

        repeatStr = text;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float sd = dm.scaledDensity;
        Bitmap bmp = null;
        int w = 0;
        int h = 0;

        if (!isRefresh) {
            for (int i = 0; i < info.viewArray.size(); i++) {
                TZiMuLabelInfo lab = info.viewArray.get(i);
                if (lab.viewType == TZiMuLabelInfo.ZIMUVIEWTYPE.ZIMUWORD_REPEATTEXT) {
                    repeatInfo = lab;
                    repeatStr = lab.text;
                    break;
                }
            }

            bmp = repeatInfo.getBitmap(repeatInfo.imageName);

            if (!repeatInfo.isHorizontal) { // 上下层叠
                // Growth is the text image's length minus the slot length on the stacking axis,
                // and the other axis keeps 0. Example: a preset 100 px high at scaledDensity 2 in
                // a slot 120 high gives h 80.
                h = (int) (sd * bmp.getHeight() - repeatInfo.rect.height());
            }
            else {
                w = (int) (sd * bmp.getWidth() - repeatInfo.rect.width());
            }

        }
        else {
            bmp = getRepeatBitmap(repeatStr, repeatInfo);

            if (!repeatInfo.isHorizontal) {
                h = bmp.getHeight() - repeatInfo.rect.height();
            }
            else {
                w = bmp.getWidth() - repeatInfo.rect.width();
            }

        }

        // Canvas size is the resource size plus the growth.
        int destH = info.viewSize.getHeight() + h;
        int destW = info.viewSize.getWidth() + w;

        Bitmap bitmap = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);
        Paint paint = getPaint();
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < info.viewArray.size(); i++) { // 遍历字幕各元素

            TZiMuLabelInfo lab = info.viewArray.get(i);

            if (lab.viewType == TZiMuLabelInfo.ZIMUVIEWTYPE.ZIMUWORD_BGIMAGE) {

                Bitmap bg = lab.getBitmap(lab.imageName);

                int bgW = (int) (sd * bg.getWidth());
                int bgH = (int) (sd * bg.getHeight());

                if (bg != null) {

                    Rect bgRect = lab.rect;
                    // Pieces on the right shift by w and pieces on the bottom by h. Centred pieces
                    // are recentred on the grown canvas using their scaledDensity-sized image, and
                    // any other position keeps lab.rect. Example: destW 300 and bgW 100 for ZTOP
                    // give x 100..200.
                    switch (lab.position) {
                    case ZTOP:
                        bgRect = new Rect((destW - bgW) / 2, lab.rect.top, (bgW + destW) / 2, lab.rect.bottom);
                        break;
                    case ZRIGHTTOP:
                        bgRect = new Rect(bgRect.left + w, bgRect.top, bgRect.right + w, bgRect.bottom);
                        break;
                    case ZRIGHT:
                        bgRect = new Rect(bgRect.left + w, (destH - bgH) / 2, bgRect.right + w, (bgH + destH) / 2);
                        break;
                    case ZRIGHTBOTTOM:
                        bgRect = new Rect(bgRect.left + w, bgRect.top + h, bgRect.right + w, bgRect.bottom + h);
                        break;

                    case ZBOTTOM:
                        bgRect = new Rect((destW - bgW) / 2, bgRect.top + h, (bgW + destW) / 2, bgRect.bottom + h);
                        break;
                    case ZLEFTBOTTOM:
                        bgRect = new Rect(bgRect.left, bgRect.top + h, bgRect.right, bgRect.bottom + h);
                        break;
                    case ZLEFT:
                        bgRect = new Rect(bgRect.left, (destH - bgH) / 2, bgRect.right, (bgH + destH) / 2);
                        break;
                    }

                    canvas.drawBitmap(bg, null, bgRect, paint);
                }

            } else if (lab.viewType == TZiMuLabelInfo.ZIMUVIEWTYPE.ZIMUWORD_REPEATTEXT) {

                // The repeat slot is stretched by the growth and the text image fills it. Its
                // corners are stored under repeatTag, so hit tests and outlines follow the grown
                // slot.
                Rect rect = new Rect(repeatInfo.rect.left, repeatInfo.rect.top, repeatInfo.rect.right + w, repeatInfo.rect.bottom + h);

                ArrayList<PointF> pts = getRectPts(rect);
                labelPosArray.put(repeatTag, pts);

                canvas.drawBitmap(bmp, null, rect, paint);
            }

        }

        srcBitmap = bitmap;

    }

    /**
     * 获取矩形的4个点
     * 
     * @param rect
     * @return
     */
    private ArrayList<PointF> getRectPts(Rect rect) {
        // Returns the corners as a walk round the rectangle (lt, rt, rb, lb), the same order as
        // the bg corner fields.
        PointF ltPt = new PointF(rect.left, rect.top);
        PointF rtPt = new PointF(rect.right, rect.top);
        PointF lbPt = new PointF(rect.left, rect.bottom);
        PointF rbPt = new PointF(rect.right, rect.bottom);

        ArrayList<PointF> pts = new ArrayList<PointF>();
        pts.add(ltPt);
        pts.add(rtPt);
        pts.add(rbPt);
        pts.add(lbPt);

        return pts;
    }

    // repeat
    private Bitmap getRepeatBitmap(String text, TZiMuLabelInfo info) {

        // Lays each character into its own cell along one axis, so the total length is cell ×
        // count plus spacing between cells. Example: horizontal, cell width 40, spacing 5, 3
        // characters give 40·3 + 5·2 = 130. Images and rects come from the repeatInfo field, while
        // info only sets the size. text has at least one character here because setTextByTag drops
        // empty text.
        int len = text.length();

        int h = info.rect.height();
        int w = info.rect.width();

        if (info.isHorizontal) {
            w = (int) (info.rect.width() * len + (len - 1) * info.spacing);
        }
        else {
            h = (int) (info.rect.height() * len + (len - 1) * info.spacing);
        }

        Bitmap charBmp = null; // 当前字符位图
        int flag = 1;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap fgBmp = repeatInfo.getBitmap(repeatInfo.fgImageName);
        Bitmap bgBmp = repeatInfo.getBitmap(repeatInfo.bgImageName);
        Rect bgRect = new Rect(repeatInfo.bgRect); // 背景
        Rect charRect = new Rect(repeatInfo.fgRect);
        Rect realRect = new Rect(repeatInfo.textRect);

        Paint paint = getPaint();

        int offx = 0;
        int offy = 0;
        // 绘制字符
        for (int i = 0; i < len; i++) {

            if (bgBmp != null)
                canvas.drawBitmap(bgBmp, null, bgRect, paint);

            String subStr = text.substring(i, i + 1);

            charBmp = getTextBitmap(repeatInfo, subStr);
            if (charBmp != null) {
                Matrix mat = new Matrix();
                // Fits the character inside textRect with its aspect kept. It scales to the height
                // unless the character is relatively wider than the rect, in which case it scales
                // to the width. Example: a 40×40 rect and a 200×100 character compare 1 < 2, so
                // the scale is 40/200 = 0.2.
                float scale = realRect.height() / (float) charBmp.getHeight();

                if ((float) realRect.width() / realRect.height() < (float) charBmp.getWidth() / charBmp.getHeight()) {
                    scale = realRect.width() / (float) charBmp.getWidth();
                }

                float midX = realRect.left + realRect.width() / 2;
                float midY = realRect.top + realRect.height() / 2;

                mat.postScale(scale, scale, charBmp.getWidth() / 2, charBmp.getHeight() / 2);
                float degree = repeatInfo.angle;
                // Characters tilt alternately by −angle and +angle, starting with −angle; flag
                // flips only when a character bitmap was drawn.
                if (flag == 1) {
                    degree = -degree;
                }
                mat.postRotate(degree, charBmp.getWidth() / 2, charBmp.getHeight() / 2);
                mat.postTranslate(midX - charBmp.getWidth() / 2, midY - charBmp.getHeight() / 2);

                canvas.drawBitmap(charBmp, mat, paint);

                flag = 1 - flag;
            }

            if (fgBmp != null)
                canvas.drawBitmap(fgBmp, null, charRect, paint);

            // All three rects advance by one cell plus spacing so the next character's background,
            // text and foreground land in the next cell.
            offx = 0;
            offy = 0;
            if (repeatInfo.isHorizontal) {
                offx = (int) (repeatInfo.rect.width() + repeatInfo.spacing);

            }
            else {
                offy = (int) (repeatInfo.rect.height() + repeatInfo.spacing);
            }

            bgRect.set(bgRect.left + offx, bgRect.top + offy, bgRect.right + offx, bgRect.bottom
                    + offy);
            charRect.set(charRect.left + offx, charRect.top + offy, charRect.right + offx,
                    charRect.bottom + offy);
            realRect.set(realRect.left + offx, realRect.top + offy, realRect.right + offx,
                    realRect.bottom + offy);
        }

        return bitmap;
    }

    /**
     * A fresh paint per call, so settings do not carry over between drawings.
     */
    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        return paint;
    }

    /**
     * 获取文字的边界大小
     * 
     * @param labInfo
     * @param text
     * @return
     */
    private IntSize getTextBound(TZiMuLabelInfo labInfo, String text) {

        // mPaint is created once and shared by every label. Text is measured at a fixed 80 sp and
        // scaled to the label rect later, so each call resets the typeface, xfermode, glow blur,
        // colour and stroke it relies on.
        if (mPaint == null) {
            mPaint = new TextPaint(); // 初始化画笔
            mPaint.setColor(Color.WHITE);
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(DensityUtils.spToPx(getContext(), 80));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeMiter(0);
            mPaint.setTypeface(null);
        }

        // The bundled font file is used only when fontFileName is null or empty and fontName
        // matches that name, ignoring case; every other case looks up fontFileName as given. A
        // failed lookup or a missing file falls back to the default typeface.
        String fontName = labInfo.fontFileName;
        FontInfo info = null;

        if (fontName != null && fontName.length() > 0 || !labInfo.fontName.equalsIgnoreCase("方正正准黑体")) {
            info = FontManager.getInstance().getFontInfo(fontName);
        }
        else { // 未设置字体文件时使用方正正准黑体
            info = FontManager.getInstance().getFontInfo("FZZZH.ttf");
        }

        if (info == null || !FontManager.getInstance().isFontExist(info)) {

            mPaint.setTypeface(null);
        }
        else {

            Typeface tf = FontManager.getInstance().getTypeface(info);
            mPaint.setTypeface(tf);
        }

        mPaint.setXfermode(null);
        mPaint.setMaskFilter(null);

        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(0);

        // Width comes from measureText. Height comes from a StaticLayout 10000 px wide, which
        // keeps ordinary single-line text on one line and includes the font's full line height.
        float textWidth = mPaint.measureText(text);

        StaticLayout layout = new StaticLayout(text, mPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        float textHeight = layout.getHeight();

        return new IntSize((int) (textWidth), (int) (textHeight));
    }

    /**
     * 获取Label对应的文字位图
     * 
     * @param labInfo
     * @param text
     * @return
     */
    private Bitmap getTextBitmap(TZiMuLabelInfo labInfo, String text) {

        // Renders the text at the fixed measuring size, with fill, optional texture, border, and
        // shadow or glow layered through xfermodes; callers scale the result to their rect.
        if (labInfo.isTraditional)
            text = SimToTran(text); // 简转繁

        IntSize size = getTextBound(labInfo, text);
        int textWidth = size.getWidth();
        int textHeight = size.getHeight();

        // borderWidth and shadowOffset are given relative to the label height (textRect in repeat
        // mode, rect otherwise), so they are rescaled to the measuring size. Example: borderWidth
        // 2, orgheight 40 and textHeight 200 give tmp1 10 before dip2px and the 0.7 factor;
        // shadowOffset 4 gives offY 20.
        float orgheight = isRepeat ? labInfo.textRect.height() : labInfo.rect.height();

        float tmp1 = labInfo.borderWidth / orgheight * textHeight;
        float offY = textHeight * (labInfo.shadowOffset / orgheight);

        float strokeSize = DensityUtils.dip2px(getContext(), tmp1) * 0.7f;

        // Padding goes on both sides horizontally but is added only once to the height, leaving
        // room for the stroke and shadow, whichever way the shadow is offset.
        int padding = (int) (Math.abs(offY) + strokeSize / 2);

        textWidth += 2 * padding;
        textHeight += padding;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, config);
        Canvas canvas = new Canvas(bitmap);
        // 文字居中

        int offX = padding;

        // Centres the glyphs vertically: ascent is negative, so half of ascent plus descent is the
        // offset from the baseline to the text's middle.
        float baseLineY = (int) (canvas.getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2);

        mPaint.setColor(labInfo.textColor);
        canvas.drawText(text, offX, baseLineY, mPaint);

        if (labInfo.hasTexture) {

            Bitmap tileBmp = labInfo.getTextureBitmap();
            if (tileBmp != null) {

                mPaint.setStrokeWidth(3);
                // SRC_IN keeps the texture only where text pixels are already opaque, so the
                // texture takes the shape of the glyphs.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                if (labInfo.isTextureFill) { // 满屏平铺
                    Rect rect = new Rect(0, 0, textWidth, textHeight);
                    canvas.drawBitmap(tileBmp, null, rect, mPaint);

                }
                else {
                    // 左顶对齐贴图
                    int tmpw = textHeight * tileBmp.getWidth() / tileBmp.getHeight();
                    // Tiles are scaled to the bitmap height with aspect kept and placed left to
                    // right, and the last one is clipped at the edge. Example: a 50×100 tile at
                    // height 200 is 100 wide, placed at x 0, 100, 200 and 300 for width 350.
                    for (int off = 0; off < textWidth; off += tmpw) {
                        Rect rect = new Rect(off, 0, off + tmpw, textHeight);
                        canvas.drawBitmap(tileBmp, null, rect, mPaint);
                    }
                }
            }
        }

        // DST_OVER draws new pixels behind existing ones, so the border shows only outside the
        // fill and texture, and the shadow drawn next goes behind both.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));// 两个都画
        // border
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setColor(labInfo.borderColor);
        canvas.drawText(text, offX, baseLineY, mPaint);

        // bg
        mPaint.setStrokeWidth(0);
        mPaint.setColor(labInfo.shadowColor);
        if (labInfo.isGlow) {
            BlurMaskFilter filter = new BlurMaskFilter(16.0f, BlurMaskFilter.Blur.SOLID);
            mPaint.setMaskFilter(filter); // 设置高斯模糊效果
        }

        if (labInfo.isGlow || offY != 0) {

            // The shadow moves by the same amount on both axes, pushed out by half the stroke so
            // it clears the border; a glow with offY 0 is still offset by strokeSize/2.
            float d = 0;
            if (offY < 0) {
                d = offY - strokeSize / 2;
            }
            else {
                d = offY + strokeSize / 2;
            }

            canvas.drawText(text, offX + d, baseLineY + d, mPaint); // 倒影
        }

        return bitmap;
    }

    /**
     * 简体转繁体
     * 
     * @param simplifiedStr
     * @return
     */
    private String SimToTran(String simplifiedStr) {
        // If the converter throws IOException, the text is used unconverted.
        try {
            return ChineseConverter.getInstance().convert(simplifiedStr);
        } catch (IOException e) {
            e.printStackTrace();
            return simplifiedStr;
        }
    }

    /**
     * roationPoint uses these two helpers because it mixes degree angles with radian trigonometry.
     */
    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180;
    }

    public static double radianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

}
