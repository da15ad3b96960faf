package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CameraInputView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 相机对象
 */
public class JSCameraValue extends JSCtrlValue {

    private static final long serialVersionUID = 5149797928518803387L;

    private CameraInputView cameraView;

    @Override
    public String getClassName() {
        return "JSCameraValue";
    }

    @Override
    public void setView(ViewElement view) {
        super.setView(view);
        // The view must be a CameraInputView, or the cast throws.
        cameraView = (CameraInputView) view;
    }

    /**
     * 失去焦点
     */
    public void jsFunction_blur() {
        cameraView.setTouchable(false);
    }

    /**
     * 获取焦点
     */
    public void jsFunction_focus() {

        cameraView.setTouchable(true);

    }

    /**
     * 获取camera 的样式表
     *
     * @return camera 的样式表ID
     */
    public String jsGet_className() {
        return cameraView.getTitle();
    }

    /**
     * 获取 camera 的 filename
     *
     * @return camera 的 filename
     */
    public String jsGet_filename() {
        return cameraView.getFilename();
    }

    /**
     *  表单元素标识
     */
    public String jsGet_id() {
        return cameraView.id;
    }

    /**
     * 获取 camera 模式
     *
     * @return camera 模式
     */
    public String jsGet_mode() {
        return cameraView.mode;
    }

    /**
     * 获取 camera name
     *
     * @return camera 的name
     */
    public String jsGet_name() {
        return cameraView.getName();
    }

    public String jsGet_objName() {
        return "camera";
    }

    /**
     * 获取 camera 存储的路径
     *
     * @return camera 存储的路径
     */
    public String jsGet_path() {
        // An empty or null path falls back to the view's default path.
        if (cameraView.path != null && cameraView.path.length() > 0) {
            return cameraView.path;
        } else {
            return cameraView.defaultPath;
        }
    }

    /**
     * 获取 camera 压缩图片的最大宽度
     *
     * @return camera 压缩图片的最大宽度
     */
    public int jsGet_pwidth() {
        return cameraView.pwidth;
    }

    /**
     * 获取 camera 压缩图片的质量
     *
     * @return camera 压缩图片的质量
     */
    public String jsGet_quality() {
        return cameraView.quality;
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

    /**
     * 获取 camera 的值
     *
     * @return camera 的值
     */
    public String jsGet_value() {
        return cameraView.value;
    }

    /**
     * 设置camera 的样式表
     *
     * @param classValue
     *            样式表
     */
    public void jsSet_className(String classValue) {
        cameraView.reloadWithValue(classValue);
    }

    /**
     * 设置 camera 的 filename
     *
     * @param newValue
     *            camera 的 filename
     */
    public void jsSet_filename(String newValue) {
        cameraView.setFilename(newValue);
    }

    /**
     * 设置 camera 模式
     *
     * @param newValue
     *            camera 的模式
     */
    public void jsSet_mode(Object newValue) {
        // A non-String value throws on this cast.
        cameraView.mode = (String) newValue;
        cameraView.setMode(cameraView.mode);
    }

    /**
     * 设置 camera 存储的路径
     *
     * @param newValue
     *            camera 的path
     */
    public void jsSet_path(String newValue) {
        // An empty or null path is ignored, so the existing path is kept.
        if (newValue != null && newValue.length() > 0) {
            cameraView.path = newValue;
            cameraView.setPath(newValue);
        }
    }

    /**
     * 设置 camera 压缩图片的最大宽度
     *
     * @param newValue
     *            camera 的pwidth
     */
    public void jsSet_pwidth(int newValue) {
        // Sets the field directly, without going through a setter on the view.
        cameraView.pwidth = newValue;
    }

    /**
     * 设置 camera 压缩图片的质量
     *
     * @param newValue
     *            camera 的quality
     */
    public void jsSet_quality(String newValue) {
        cameraView.setQuality(newValue);
    }
}
