package com.welmerex.gaea.client.config;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the readable folders beside the external storage folder.
 */
public class ExternalDirFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory() && file.canRead();
    }
}
