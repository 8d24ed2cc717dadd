/*
 * Loads build.prop from Environment.getRootDirectory() into a Properties object once, in the
 * constructor, and answers every lookup from that snapshot. newInstance is the only way to build
 * one, and it passes any read failure on as IOException.
 */
package com.jaltano.basecompose.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system build properties, read from /system/build.prop.
 */
public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // The stream is closed in finally so the file handle is released even when load
            // throws.
            in.close();
        }
    }

    /**
     * @throws IOException when build.prop cannot be read
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
