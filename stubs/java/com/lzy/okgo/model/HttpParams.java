// Stand-in for the unserved OkGo (com.lzy.net:okgo) request parameters: only the members this app calls.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Text fields and files of a form; a key set again replaces its text, files add up. */
public class HttpParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();
    public final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public HttpParams() {
    }

    public HttpParams(String key, File file) {
        put(key, file);
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        putFileParams(key, files);
    }

    public void putFileParams(String key, List<File> files) {
        List<File> list = fileParams.get(key);
        if (list == null) fileParams.put(key, list = new ArrayList<>());
        list.addAll(files);
    }

    @Override
    public String toString() {
        return "HttpParams{" + urlParams + ", files=" + fileParams + "}";
    }
}
