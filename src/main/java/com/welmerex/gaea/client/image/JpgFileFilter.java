package com.welmerex.gaea.client.image;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 定义过滤条件
 */
final class JpgFileFilter
    implements FilenameFilter
{

    final AlbumManager owner;

    JpgFileFilter(AlbumManager manager)
    {
        owner = manager;
    }

    // 只保留.jpg文件和名称含有_ALBUM的文件
    public boolean accept(File file, String s)
    {
        // A name passes if it ends with ".jpg" or contains "_ALBUM"; the match is case-sensitive,
        // so ".JPG" fails.
        return s.endsWith(".jpg") || s.contains("_ALBUM");
    }
}
