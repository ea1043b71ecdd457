/*
 * Holds one pen-stroke edit: a delete flag, a pen type code, paint settings, the drawn points,
 * canvas and path bounds, and maps that record which strokes a delete targets. Setters fill the
 * bean's own final containers rather than replacing them, while getters hand out those live
 * containers for callers to read or fill. setFrom and reset let one instance be refilled or
 * reused.
 */
package com.transsion.tpen.data.bean;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

@Keep
public class EditBean extends BaseDataBean implements Serializable {
    private static final long serialVersionUID = -2168948457152779602L;
    /**
     * 是否为删除笔迹
     */
    private boolean delete = false;
    /**
     * 笔类型的id
     */
    private int pic_code = 0;
    /**
     * 画笔属性
     */
    private final PaintBean paintBean = new PaintBean();
    /**
     * 要删除笔迹 在list中的位置
     */
    private final HashMap<Integer/*笔id*/, LinkedList<Integer>/*该笔的路径下标集合*/> mDeleteIndexMap = new HashMap<>();

    /**
     * Returns the live SparseArray, whose entries each map a pen id to lists of points; neither
     * setFrom nor reset touches it.
     */
    public SparseArray<HashMap<Integer, LinkedList<Point>>> getDeleteMap() {
        return mDeleteMap;
    }

    private final SparseArray<HashMap<Integer/*笔id*/, LinkedList<Point>>> mDeleteMap = new SparseArray<>();
    /**
     * 绘制的点集合
     */
    private final LinkedList<PathPoint> pointList = new LinkedList<>();
    /**
     * 当前点击选中画笔的原尺寸
     */
    private final Rect canvasRect = new Rect();
    /**
     * path路径 range
     */
    private final RectF pathRectF = new RectF();

    public RectF getPathRect() {
        return pathRectF;
    }

    /**
     * Copies rectF's coordinates into the held RectF, so later changes to the argument do not
     * reach this bean.
     */
    public void setPathRectF(RectF rectF) {
        pathRectF.set(rectF);
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return delete;
    }

    public HashMap<Integer, LinkedList<Integer>> getDeleteIndexMap() {
        return mDeleteIndexMap;
    }

    public int getPic_code() {
        return pic_code;
    }

    public void setPic_code(int pic_code) {
        this.pic_code = pic_code;
    }

    public PaintBean getPaintBean() {
        return paintBean;
    }

    public void setPaintBean(PaintBean paintBean) {
        this.paintBean.set(paintBean);
    }

    public LinkedList<PathPoint> getPointList() {
        return pointList;
    }

    /**
     * Replaces the held list's contents with the argument's points; the argument list itself is
     * not kept.
     */
    public void setPointList(LinkedList<PathPoint> pointList) {
        this.pointList.clear();
        this.pointList.addAll(pointList);
    }

    public Rect getCanvasRect() {
        return canvasRect;
    }

    public void setCanvasRect(Rect canvasRect) {
        this.canvasRect.set(canvasRect);
    }

    /**
     * Copies the flag, pen code, points, canvas rect and paint from bean and returns this for
     * chaining. Delete index entries are merged with putAll, so keys absent from bean stay and the
     * index lists are shared. The path rect and delete point map are not copied.
     */
    public EditBean setFrom(@NonNull EditBean bean) {
        this.delete = bean.delete;
        this.setPic_code(bean.pic_code);
        this.setPointList(bean.pointList);
        this.setCanvasRect(bean.canvasRect);
        this.setPaintBean(bean.paintBean);
        this.mDeleteIndexMap.putAll(bean.mDeleteIndexMap);
        return this;
    }

    /**
     * Clears the flag, pen code, points and delete indices for reuse; canvas rect, path rect,
     * paint and the delete point map keep their values.
     */
    @Override
    public void reset() {
        this.delete = false;
        setPic_code(0);
        this.pointList.clear();
        this.mDeleteIndexMap.clear();
    }

    @Override
    public String toString() {
        return "EditBean{ paintBean=" + paintBean + " mDeleteIndexMap " + mDeleteIndexMap + '}';
    }

    /**
     * Builds a new bean with default values.
     */
    public static EditBean makeEdit() {
        return new EditBean();
    }
}
