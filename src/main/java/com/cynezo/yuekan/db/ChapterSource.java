/*
 * Keeps one work's offline data as files in the app's private files directory under books/<wid>.
 * catalog.json holds the chapter list as a JSON array, chapters/<id>.txt holds each cached chapter
 * text, and marks.json holds the bookmarks. All reads go through read and readArray, which turn a
 * missing, unreadable or malformed file into an empty string or array, so callers get empty
 * results instead of exceptions. All writes replace a whole file through write. Bookmark edits
 * therefore load the full list, change it in memory and write it back. Nothing is cached: each
 * call goes to disk.
 */
package com.cynezo.yuekan.db;

import android.content.Context;

import com.cynezo.yuekan.bean.Bookmark;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.common.util.AppLog;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the device keeps of one work, in files under files/books/&lt;wid&gt;: the catalog, the texts
 * of the chapters read or cached, and the bookmarks.
 */
public class ChapterSource {

    private final File dir;
    private final File chapterDir;

    /**
     * The chapter texts sit in their own folder, so deleteChapters clears only the texts and
     * leaves the catalog and the marks.
     */
    private ChapterSource(File dir) {
        this.dir = dir;
        this.chapterDir = new File(dir, "chapters");
    }

    public static ChapterSource get(Context context, int wid) {
        // A new object is made on each call and no file is opened yet. Work 7 maps to
        // files/books/7.
        return new ChapterSource(new File(context.getFilesDir(), "books/" + wid));
    }

    // catalog

    /** Replaces the list's content with the stored catalog. */
    public void loadCatalog(List<Chapter> out) {
        // The list is cleared first, so a missing or bad catalog leaves it empty instead of
        // keeping old entries.
        out.clear();
        JSONArray array = readArray("catalog.json");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Chapter chapter = new Chapter();
            chapter.id = JsonUtil.getInt(json, "id");
            chapter.title = JsonUtil.getString(json, "title");
            chapter.status = JsonUtil.getInt(json, "status");
            chapter.time = JsonUtil.getInt(json, "time");
            out.add(chapter);
        }
    }

    public void saveCatalog(List<Chapter> chapters) {
        JSONArray array = new JSONArray();
        for (Chapter chapter : chapters) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "id", chapter.id);
            JsonUtil.put(json, "title", chapter.title);
            JsonUtil.put(json, "status", chapter.status);
            JsonUtil.put(json, "time", chapter.time);
            array.put(json);
        }
        // Rewrites the whole catalog in the order of the given list, which loadCatalog restores.
        write(new File(dir, "catalog.json"), array.toString());
    }

    public void deleteCatalog() {
        new File(dir, "catalog.json").delete();
    }

    // chapter texts

    /** The stored text of the chapter, "" when it is not cached. */
    public String getContent(int chapterId) {
        // Chapter 12 reads chapters/12.txt. A missing file reads as "", the same as a text that
        // was saved empty.
        return read(new File(chapterDir, chapterId + ".txt"));
    }

    public void saveContent(int chapterId, String content) {
        // null is saved as an empty file, so it reads back as "" just like a chapter that was
        // never cached.
        write(new File(chapterDir, chapterId + ".txt"), content == null ? "" : content);
    }

    public void deleteChapters() {
        File[] files = chapterDir.listFiles();
        // listFiles gives null when the folder does not exist, and the loop condition treats that
        // as nothing to delete.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    // bookmarks

    /** Newest first. */
    public List<Bookmark> getMarks() {
        List<Bookmark> marks = new ArrayList<>();
        JSONArray array = readArray("marks.json");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Bookmark mark = new Bookmark();
            mark.chapterId = JsonUtil.getInt(json, "chapterId");
            mark.chapterOrder = JsonUtil.getInt(json, "chapterOrder");
            mark.chapterPos = JsonUtil.getInt(json, "chapterPos");
            mark.chapterTitle = JsonUtil.getString(json, "chapterTitle");
            mark.content = JsonUtil.getString(json, "content");
            mark.createTime = JsonUtil.getInt(json, "createTime");
            marks.add(mark);
        }
        return marks;
    }

    public void addMark(Bookmark mark) {
        List<Bookmark> marks = getMarks();
        // Inserting at index 0 keeps the stored array newest first without sorting.
        marks.add(0, mark);
        saveMarks(marks);
    }

    /** True when a bookmark of the chapter starts inside [start, end): the page it marks. */
    public boolean hasMark(int chapterId, int start, int end) {
        // start is inclusive and end exclusive. For a page [100, 250), a mark at 100 counts and a
        // mark at 250 belongs to the next page.
        for (Bookmark mark : getMarks()) {
            if (isOnPage(mark, chapterId, start, end)) {
                return true;
            }
        }
        return false;
    }

    public void deleteMark(int chapterId, int start, int end) {
        List<Bookmark> marks = getMarks();
        // Removes every mark on the page, not only the first one, and rewrites the file even when
        // none matched.
        for (Iterator<Bookmark> it = marks.iterator(); it.hasNext(); ) {
            if (isOnPage(it.next(), chapterId, start, end)) {
                it.remove();
            }
        }
        saveMarks(marks);
    }

    public void deleteMark(Bookmark bookmark) {
        List<Bookmark> marks = getMarks();
        for (Iterator<Bookmark> it = marks.iterator(); it.hasNext(); ) {
            Bookmark mark = it.next();
            // A mark matches only when its chapter, position and creation time are all equal, so
            // exact duplicates are removed together.
            if (mark.chapterId == bookmark.chapterId && mark.chapterPos == bookmark.chapterPos
                    && mark.createTime == bookmark.createTime) {
                it.remove();
            }
        }
        saveMarks(marks);
    }

    private static boolean isOnPage(Bookmark mark, int chapterId, int start, int end) {
        return mark.chapterId == chapterId && mark.chapterPos >= start && mark.chapterPos < end;
    }

    private void saveMarks(List<Bookmark> marks) {
        JSONArray array = new JSONArray();
        for (Bookmark mark : marks) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "chapterId", mark.chapterId);
            JsonUtil.put(json, "chapterOrder", mark.chapterOrder);
            JsonUtil.put(json, "chapterPos", mark.chapterPos);
            JsonUtil.put(json, "chapterTitle", mark.chapterTitle);
            JsonUtil.put(json, "content", mark.content);
            JsonUtil.put(json, "createTime", mark.createTime);
            array.put(json);
        }
        write(new File(dir, "marks.json"), array.toString());
    }

    // files

    private JSONArray readArray(String name) {
        String text = read(new File(dir, name));
        try {
            // An empty text stands for a missing or unreadable file. Malformed JSON also gives an
            // empty array, so a corrupt file hides its entries instead of throwing.
            return text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The file size sets the buffer length. The loop keeps reading until the buffer is
            // full or the stream ends, because one read may return fewer bytes, and off counts
            // only the bytes actually read.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLog.log("ChapterSource", "read " + file + ": " + e.getMessage());
            return "";
        }
    }

    private static void write(File file, String text) {
        // Creates books/<wid> or its chapters folder on the first write. FileOutputStream
        // truncates the old content before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged. The caller sees no error, and the file may be left
            // partly written.
            AppLog.log("ChapterSource", "write " + file + ": " + e.getMessage());
        }
    }
}
