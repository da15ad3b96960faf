/*
 * Names the movement and display actions a view can take: plain directional moves, menu scrolling
 * and jumps to top or bottom, mouse moves, go-back moves, orientation, menu drawing, zooming and
 * centering on a card.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 移动方向
 */
public enum MoveDirection {
    NoMove,
    MoveLeft,
    MoveRight,
    MoveUP,
    MoveDown,
    MenuMoveUp,// 菜单模式下，向上窜动菜单项
    MenuMoveDown,// 菜单模式下，向下窜动菜单项
    MenuMoveToTop,// 菜单模式下，移动到顶部
    MenuMoveToBottom,// 菜单模式下，移动到底部
    MenuGoBackToBottom, // 菜单模式下回到最低部(原来为最高部)
    MenuGoBackToTop, // 菜单模式下回到最高部（原来为最低部）
    MouseMoveLeft,
    MouseMoveUp,
    MouseMoveDown,
    MouseMoveRight,
    GoBackLeft,
    GoBackRight,
    GoBackUp,
    GoBackDown,
    Vertical,
    Horizontal,
    DrawMenuData, //显示menu数据
    ZoomLarger, //放大每一个menu
    ZoomSmaller, //缩小每一个menu
    MoveToCenter //高亮选择menu,只针对卡片模式
}
