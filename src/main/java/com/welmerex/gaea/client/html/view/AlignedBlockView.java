/*
 * Lays out and positions a block whose size comes from its layout width and a stylesheet height,
 * then places it inside a container by horizontal and vertical alignment. The constructor reads
 * columns, rows, caption and alignment from the owner's attributes. onLayout fills contentSize2
 * with the laid-out size. applyOffset then uses containerSize and the alignment values to compute
 * offset. Positions and sizes are kept in Point3 objects owned by the view, and the setters copy
 * coordinates into them.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;

public class AlignedBlockView extends DivView {

    public String caption;

    public int rows;

    public int indent;
    public int padding;

    public int maxLines;
    public int columns;

    public Point3 containerSize;

    public Point3 position;
    public Point3 offset;
    public int topOffset;
    public int leftOffset2;

    public int minWidth;

    public AlignedBlockView(HtmlElement owner ) {
        super( owner );

        // Reads attributes before the Point3 fields exist, so initLayout must only touch scalar
        // fields and the caption.
        initLayout();

        position = new Point3();
        offset = new Point3();

        containerSize = new Point3();
    }

    private void initLayout() {
        loadAttributes();

        caption= getAttrs().getString(335, "");
        minWidth= getAttrs().getInt(336, 0);

        columns= getAttrs().getInt(207, 1);
        // Zero is replaced by 1, so a missing or zero count becomes one column; a negative value
        // is kept as read.
        if( columns == 0 )// 不能为0
            columns = 1;

        rows= getAttrs().getInt(208, 1);
        if( rows == 0 )// 不能为0
            rows = 1;

        // 表单模式下从另一组属性读取横竖定位
        if(!isFormMode()){
            // -1 marks the alignment as unset, which applyOffset and initFromStyle later replace
            // with stylesheet values.
            leftOffset2= getAttrs().getInt(337, -1);
            topOffset= getAttrs().getInt(338, -1);
        }else {
            leftOffset2= getAttrs().getInt(339, -1);
            topOffset= getAttrs().getInt(340, -1);
        }
    }

    @Override
    public int resolveIntValue(int index, Context ct ){
        // Index 0 gives the laid-out width, index 1 gives the height, and any other index gives 0.
        int result=0;
        switch (index) {
            case 0:
                result = contentSize2.x;
                break;
            case 1:
                result = contentSize2.y;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onLayout( int width, int height,int lineWidth ,int lineCount ,Context ct) {
        contentSize2.x = width;
        // The inner width excludes the box edges and is clamped at 0; for example, width 100 with
        // left 10 and right 5 leaves 85 for the children.
        int totalWidth = Math.max( width - elementBox.left - elementBox.right, 0 );
        segments.clear();
        layoutChildren( totalWidth, ct );

        // Content is only scrolled to fit when a positive height is given; a height of 0 or less
        // skips this.
        if( height > 0 ) {
            int totalHeight = Math.max( height - elementBox.top - elementBox.bottom, 0 );
            scrollContent( totalHeight );
        }

        leftOffset = contentSize2.x;

        Point3 point3 = new Point3();
        computeBounds( point3, new Point3() );

        // A stylesheet height of 0 or more fixes the height; otherwise the height measured during
        // layout is kept.
        int height2 = styleSheet.getHeight( point3.y, -1 );
        if( height2 >= 0 ) {
            fixedHeight = height2;
            contentSize2.y = fixedHeight;
        } else {
            fixedHeight = contentSize2.y;
        }
        // For an element of type 3 that has children, the final size is copied into the page's
        // pageOffset.
        if( getChildCount() != 0 && getElementType() == 3 ) {
            HtmlPage page2 = getDocument();
            page2.pageOffset.x = contentSize2.x;
            page2.pageOffset.y = contentSize2.y;
        }

    }

    public void setPosition(Point3 p) {
        // Coordinates are copied into the view's own Point3, so later changes to p do not affect
        // the view.
        position.x = p.x;
        position.y = p.y;
    }

    public void setContainerSize(Point3 p) {
        containerSize.x = p.x;
        containerSize.y = p.y;
    }

    @Override
    public void attachToParent( ViewElement parent, Context ct ) {
        super.attach( parent, ct, getElementType());
    }

    public void setIndent( int indent ) {
        this.indent = indent;
    }

    public void setText( String text ) {
        // A null text is stored as an empty string, and the same value is mirrored into attribute
        // 228 so getGroupName and the attributes agree.
        groupKey = text == null ? new String() : text;
        getAttrs().put(Integer.valueOf(228), groupKey);
    }

    public void setPadding( int padding ) {
        this.padding = padding;
    }

    @Override
    public String getGroupName(){
        return groupKey;
    }

    public void applyOffset() {
        // Unset alignments (below 0) are filled from the stylesheet and then written back. After
        // this call the stylesheet and the fields hold the same values.
        if(leftOffset2 < 0)
            leftOffset2 = styleSheet.getHorizontalAlign(0);
        if(topOffset < 0)
            topOffset = styleSheet.getVerticalAlign(50);

        styleSheet.setHorizontalAlign(leftOffset2);
        styleSheet.setVerticalAlign(topOffset);

        Rect2 rect2 = new Rect2();

        rect2.width = containerSize.x;
        rect2.height = containerSize.y;

        // With 50 the block is centred, and with 100 it is pushed to the far edge; for example,
        // container 300 and content 100 give x 100 when centred and 200 when right-aligned.
        // Content wider than the container gives a negative x. Any other value leaves rect2.x as
        // Rect2 initialised it.
        if(leftOffset2 == 50){
            // 居中
            rect2.x = (rect2.width - contentSize2.x) / 2;
        }else if(leftOffset2 == 100){
            // 右对齐
            rect2.x = rect2.width - contentSize2.x;
        }

        if(topOffset == 50){
            // 居中
            rect2.y = (rect2.height - contentSize2.y) / 2;
        }else if(topOffset == 100){
            // 底对齐
            rect2.y = rect2.height - contentSize2.y;
        }

        // Only the computed origin is kept. The container width and height in rect2 are used
        // solely for the calculation.
        offset.x = rect2.x;
        offset.y = rect2.y;
    }

    public void initFromStyle() {
        boolean isForm = isFormMode();
        styleSheet.setFormMode( isForm );

        // Horizontal alignment in the stylesheet is always reset to 0. When the field was unset,
        // its value is first taken from the stylesheet.
        if(leftOffset2 >= 0){
            styleSheet.setHorizontalAlign(0);
        }else{
            leftOffset2 = styleSheet.getHorizontalAlign(0);
            styleSheet.setHorizontalAlign(0);
        }
        // A preset vertical alignment is pushed to the stylesheet. An unset one is read from it
        // and the stylesheet is then set to 0.
        if(topOffset >= 0){
            styleSheet.setVerticalAlign(topOffset);
        }else{
            topOffset = styleSheet.getVerticalAlign(50);
            styleSheet.setVerticalAlign(0);
        }
    }

    public int getColumns(){
        return columns;
    }

    @Override
    public void release(){
        super.release();
    }

    public int getRows(){
        return rows;
    }

    public void setColumns( int columns ) {
        this.columns = columns;
    }

    public int getIndent(){
        return indent;
    }

    public int getPadding(){
        return padding;
    }

    @Override
    public String getInnerHtml2(){
        String ss = "";

        // Returns an empty string when hrefValue is null or empty. When the stored HTML contains
        // "<td", it is rebuilt from the source element's children and replaces hrefValue for later
        // calls.
        if(hrefValue != null && hrefValue.length() > 0){
            if(hrefValue.indexOf("<td") >= 0){
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < elementSource.children.size(); i++){
                    sb.append(((HtmlElement) elementSource.children.get(i)).toHtml() );
                }
                hrefValue = sb.toString();
            }

            ss = hrefValue;
        }

        return ss;
    }

    public Point3 getPosition() {
        // Returns the internal object, so a caller that changes it also changes the view's
        // position.
        return position;
    }

    public Point3 getContainerSize() {
        return containerSize;
    }

}
