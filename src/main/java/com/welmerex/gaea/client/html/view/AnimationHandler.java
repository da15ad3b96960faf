/*
 * Runs a ten-step movement of a BlockView2 on the thread the Handler is bound to, one step per
 * message. Message codes 1025, 1026, 1027 and 1029 slide the owner's bounds right, left, down and
 * up by slideDelta, keeping siblingBlock next to it on the trailing side. Code 1028 grows the
 * bounds outward around their centre. Each step increments slideOffset. On the tenth step, bounds
 * snap to targetRect, every BlockView2 under the same BlockView parent is deactivated and the
 * owner is made active. A message that arrives once slideOffset has reached 10 calls
 * finishAnimation.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class AnimationHandler extends Handler {

    /**
     * All animation state (bounds, slideOffset, slideDelta, targetRect, savedRect, siblingBlock)
     * lives on this view and is changed here in place.
     */
    final BlockView2 owner;

    AnimationHandler( BlockView2 owner ) {
        this.owner = owner;
    }

    @Override
    public void handleMessage( Message msg ) {// 修改动画矩形: bounds, 然后调用notifyPageChange
        super.handleMessage( msg );
        switch( msg.what ) {
            // Slides right. slideOffset counts steps 0 to 9, so the bounds move by slideDelta nine
            // times before the last step replaces them with targetRect.
            case 1025:
                if( owner.slideOffset < 10 ) {
                    owner.bounds.x += owner.slideDelta;
                    // 动画结束时，激活当前view
                    if( owner.slideOffset == 9 ) { // 动画已经做完,显示实际的bounding

                        // Snapping to targetRect removes any rounding drift from the repeated
                        // slideDelta steps.
                        owner.bounds.copyFrom( owner.targetRect );

                        owner.inAnimation = false;

                        // The sibling also ends at targetRect, and passing false takes it out of
                        // its animating state.
                        owner.siblingBlock.setRectAndAnimating(owner.targetRect, false);

                        // Deactivating every BlockView2 under the parent before activating the
                        // owner leaves exactly one active block among them.
                        ViewElement pv = owner.getParentView();
                        if(pv != null && pv instanceof BlockView) {
                            ArrayList<ViewElement> list = (ArrayList<ViewElement>) ((BlockView)pv).children;
                            for( ViewElement element : list ) {
                                if(element instanceof BlockView2) {
                                    ((BlockView2)element).setActive(false);
                                }
                            }
                        }
                        owner.setActive( true );
                        owner.notifyPageChange();
                    } else {
                        // savedRect copies the current size, and its x is moved one width to the
                        // right, so the sibling sits flush against the owner's right edge. For
                        // example, x 40 and width 300 put the sibling at 340.
                        owner.savedRect.copyFrom( owner.bounds );
                        owner.savedRect.x = owner.bounds.x + owner.bounds.width;
                        owner.siblingBlock.setRectAndAnimating( owner.savedRect, true );
                        owner.notifyPageChange();
                    }
                    // The count advances even on the final step, so the next message sees 10 and
                    // calls finishAnimation.
                    owner.slideOffset++;
                } else {
                    owner.finishAnimation();
                }
                break;
            case 1026:
                if( owner.slideOffset < 10 ) {
                    // Slides left. This mirrors the rightward case, with the sibling placed one
                    // width to the left of the owner.
                    owner.bounds.x -= owner.slideDelta;
                    if( owner.slideOffset == 9 ) {
                        owner.bounds.copyFrom( owner.targetRect );
                        owner.inAnimation = false;
                        owner.siblingBlock.setRectAndAnimating( owner.targetRect, false );
                        ViewElement pv = owner.getParentView();
                        if(pv != null && pv instanceof BlockView) {
                            ArrayList<ViewElement> list = (ArrayList<ViewElement>) ((BlockView)pv).children;
                            for( ViewElement element : list ) {
                                if(element instanceof BlockView2) {
                                    ((BlockView2)element).setActive(false);
                                }
                            }
                        }
                        owner.setActive( true );
                        owner.notifyPageChange();
                    } else {
                        owner.savedRect.copyFrom( owner.bounds );
                        owner.savedRect.x = owner.bounds.x - owner.bounds.width;
                        owner.siblingBlock.setRectAndAnimating( owner.savedRect, true );
                        owner.notifyPageChange();
                    }
                    owner.slideOffset++;
                } else {
                    owner.finishAnimation();
                }
                break;
            case 1027:
                if( owner.slideOffset < 10 ) {
                    // Slides down. The sibling is kept one height below the owner.
                    owner.bounds.y += owner.slideDelta;
                    if( owner.slideOffset == 9 ) {
                        owner.bounds.copyFrom( owner.targetRect );
                        owner.inAnimation = false;
                        owner.siblingBlock.setRectAndAnimating( owner.targetRect, false );
                        ViewElement pv = owner.getParentView();
                        if(pv != null && pv instanceof BlockView) {
                            ArrayList<ViewElement> list = (ArrayList<ViewElement>) ((BlockView)pv).children;
                            for( ViewElement element : list ) {
                                if(element instanceof BlockView2) {
                                    ((BlockView2)element).setActive(false);
                                }
                            }
                        }
                        owner.setActive( true );
                        owner.notifyPageChange();
                    } else {
                        owner.savedRect.copyFrom( owner.bounds );
                        owner.savedRect.y = owner.bounds.y + owner.bounds.height;
                        owner.siblingBlock.setRectAndAnimating( owner.savedRect, true );
                        owner.notifyPageChange();
                    }
                    owner.slideOffset++;
                } else {
                    owner.finishAnimation();
                }
                break;
            case 1029:
                if( owner.slideOffset < 10 ) {
                    // Slides up. The sibling is kept one height above the owner.
                    owner.bounds.y -= owner.slideDelta;
                    if( owner.slideOffset == 9 ) {
                        owner.bounds.copyFrom( owner.targetRect );
                        owner.inAnimation = false;
                        owner.siblingBlock.setRectAndAnimating( owner.targetRect, false );
                        ViewElement pv = owner.getParentView();
                        if(pv != null && pv instanceof BlockView) {
                            ArrayList<ViewElement> list = (ArrayList<ViewElement>) ((BlockView)pv).children;
                            for( ViewElement element : list ) {
                                if(element instanceof BlockView2) {
                                    ((BlockView2)element).setActive(false);
                                }
                            }
                        }
                        owner.setActive( true );
                        owner.notifyPageChange();
                    } else {
                        owner.savedRect.copyFrom( owner.bounds );
                        owner.savedRect.y = owner.bounds.y - owner.bounds.height;
                        owner.siblingBlock.setRectAndAnimating( owner.savedRect, true );
                        owner.notifyPageChange();
                    }
                    owner.slideOffset++;
                } else {
                    owner.finishAnimation();
                }
                break;
            case 1028: // 镜头放大效果（上下左右点位置同时间增加）bounds 按照zoomDx,zoomDy增加
                if( owner.slideOffset < 10 ) {
                    // Each step moves every edge outward. For example, zoomDx 5 moves x left by 5
                    // and adds 10 to the width, so the right edge also moves 5 and the centre
                    // stays fixed.
                    owner.bounds.x -= owner.zoomDx;
                    owner.bounds.y -= owner.zoomDy;
                    owner.bounds.width += owner.zoomDx * 2;
                    owner.bounds.height += owner.zoomDy * 2;
                    if( owner.slideOffset == 9 ) {
                        owner.bounds.copyFrom( owner.targetRect );
                        owner.inAnimation = false;
                        // Unlike the slide cases, the zoom never moves or updates siblingBlock.
                        ViewElement pv = owner.getParentView();
                        if(pv != null && pv instanceof BlockView) {
                            ArrayList<ViewElement> list = (ArrayList<ViewElement>) ((BlockView)pv).children;
                            for( ViewElement element : list ) {
                                if(element instanceof BlockView2) {
                                    ((BlockView2)element).setActive(false);
                                }
                            }
                        }
                        owner.setActive( true );
                        owner.notifyPageChange();
                    } else {
                        owner.notifyPageChange();
                    }
                    owner.slideOffset++;
                } else {
                    owner.finishAnimation();
                }
                break;
        }
    }

}
