/*
 * Import screen that lists the books already imported from the database and lets the user browse
 * external storage for .txt files, tick them, then delete them from disk or import them. bookArray
 * holds the entries shown and data holds one row map per entry for the SimpleAdapter. When
 * hasPareant is true, data has an extra first row for going up, so the data row equals the
 * bookArray index plus one. mapIn holds the ticked entries and is cleared whenever the listing is
 * rebuilt. If nothing is imported yet, a background scan runs first and the list reloads on the
 * main thread afterwards.
 */
package com.jalnerex.readtxt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.manager.FileManager;
import com.jalnerex.readtxt.mydialog.CustomProgressDialog;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ImageUitl;
import com.jalnerex.readtxt.vo.BookVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 导入书籍activity
 */
public class FileListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Progress dialog shown while the first background scan runs; showProgressDialog creates it
     * and mHandler dismisses it.
     */
    protected CustomProgressDialog mpDialog = null;
    /**
     * Row icons: index 0 marks a ticked file, 1 an unticked one, and 2 a book already imported.
     */
    private int[] Image = new int[]{R.drawable.ok1, R.drawable.no1, R.drawable.pushed};
    /**
     * Maps each ticked file's path to its index in bookArray; those indices are valid only for the
     * listing they were taken from.
     */
    private HashMap<String, Integer> mapIn = new HashMap<>();
    /**
     * Paths already imported. loadData fills it from LOCAL_Y rows, and loadDir reads it to mark
     * those files in browsed folders.
     */
    private HashMap<String, Integer> localBook = new HashMap<>();// 在本地 书籍 的

    protected ArrayList<Map<String, Object>> data;
    private ArrayList<BookVo> bookArray;
    private String parentPath;
    private HashMap<String, ArrayList<BookVo>> bookMap;

    private ListView listView;
    private ImageView line;
    private SimpleAdapter listItemAdapter; // 书籍导入列表adapter

    private final int SEND_INSERT = 1;
    private final int SEND_FLASH = 2;
    /**
     * Receives SEND_INSERT from the scan thread. Because the handler is built on the main thread,
     * the reload and the dialog dismissal happen there.
     */
    @android.annotation.SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_INSERT) {
                loadLocalBook();
                mpDialog.dismiss();
            } else if (msg.what == SEND_FLASH) {
            }
        }
    };
    /**
     * Held as a field, so it can be started only once per activity instance; onCreate starts it at
     * most once.
     */
    private Thread InThread = new Thread() {
        @Override
        public void run() {
            Looper.prepare();
            FileManager.getInstance().getAllTxt(FileListActivity.this);
            mHandler.sendEmptyMessage(SEND_INSERT);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in);
        listView = (ListView) this.findViewById(R.id.ListView02);
        line = (ImageView) this.findViewById(R.id.in_line);
        setListener();
        bookMap = select();
        loadLocalBook();
        // An empty imported list triggers the background scan; otherwise the imported books are
        // shown straight away.
        if (bookArray.size() == 0) {
            showProgressDialog("请稍后......");
            InThread.start();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        listView.setOnItemClickListener(this);
        findViewById(R.id.in_back).setOnClickListener(this);
        findViewById(R.id.in_down1).setOnClickListener(this);
        findViewById(R.id.in_down2).setOnClickListener(this);
        findViewById(R.id.in_down3).setOnClickListener(this);
        findViewById(R.id.in_sort).setOnClickListener(this);
        findViewById(R.id.putin).setOnClickListener(this);
        findViewById(R.id.file).setOnClickListener(this);
    }

    /**
     * True while browsing a folder other than the storage root; in that case data gets an extra up
     * row that shifts every row by one against bookArray.
     */
    private boolean hasPareant = false;

    /**
     * 加载数据
     */
    private void loadData() {
        //初始化data
        data = new ArrayList<>();
        if (hasPareant == true) {// 已经点开过其他文件夹，多一个返回上一级选项
            Map<String, Object> map2 = new HashMap<>();
            map2.put("icon", R.drawable.up);
            map2.put("name", "返回上一级");
            map2.put("num", null);
            data.add(map2);
        }
        for (int i = 0; i < bookArray.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            File file = new File(bookArray.get(i).getPath());
            if (file.isFile()) {
                map.put("icon", R.drawable.my_fiction);
                // The last four characters are taken as the extension. Example: "ABCDEFGHIJ.txt"
                // has a 10-character base, which is longer than 8, so it shows as "ABCDEFGH...".
                if (file.getName().substring(0, file.getName().length() - 4).length() > 8)
                    map.put("name", file.getName().substring(0, 8) + "...");
                else
                    map.put("name", file.getName().substring(0, file.getName().length() - 4));
                map.put("num", "格式：txt");
                // Files not yet imported get the unticked icon. Imported ones get the imported
                // icon instead and are recorded in localBook.
                if (bookArray.get(i).getLocal() == BookVo.LOCAL_N)
                    map.put("imChoose", Image[1]);
                else if (bookArray.get(i).getLocal() == BookVo.LOCAL_Y) {
                    map.put("imChoosezz", Image[2]);
                    localBook.put(bookArray.get(i).getPath(), BookVo.LOCAL_Y);
                }
                data.add(map);
            } else if (file.isDirectory()) {
                map.put("icon", R.drawable.folder);
                if (file.getName().length() > 16)
                    map.put("name", file.getName().substring(0, 16) + "...");
                else
                    map.put("name", file.getName());
                data.add(map);
            } else {
                // Entries that are neither a file nor a folder, such as a removed file, are
                // dropped, and i-- makes the loop check the entry that shifted into this slot.
                bookArray.remove(i);
                // 移除后下一项移到当前位置
                i--;
            }
        }
    }

    /**
     * 加载Adapter
     */
    private void loadAdapter() {
        // A new adapter is built over the current data list each time; later edits to these row
        // maps show only after notifyDataSetChanged.
        listItemAdapter = new SimpleAdapter(this, data,// 数据源
                R.layout.item_in,// ListItem的XML实现
                //动态数组与ImageItem对应的子项
                new String[]{"icon", "name", "num", "imChoose", "imChoosezz"},
                //ImageItem的XML文件里面的一个ImageView,两个TextView ID
                new int[]{R.id.im, R.id.tv1, R.id.tv2, R.id.imChoose, R.id.imChoosezz});
        //添加并且显示
        listView.setAdapter(listItemAdapter);
    }

    /* 显示dialog */
    private void showProgressDialog(String msg) {
        mpDialog = CustomProgressDialog.createDialog(this);
        mpDialog.setMessage(msg);
        mpDialog.show();
    }

    /**
     * Groups imported books by path; a path stored twice yields one key whose list holds both
     * entries.
     */
    public HashMap<String, ArrayList<BookVo>> select() {
        DBHelper dbHelper = new DBHelper(this);
        ArrayList<BookVo> books = dbHelper.findLocalBook();
        HashMap<String, ArrayList<BookVo>> bookPath = new HashMap<>();
        for (int i = 0; i < books.size(); i++) {
            String path = books.get(i).getPath();
            if (bookPath.containsKey(path))
                bookPath.get(path).add(books.get(i));
            else {
                ArrayList<BookVo> list = new ArrayList<>();
                list.add(books.get(i));
                bookPath.put(path, list);
            }
        }
        return bookPath;
    }

    /**
     * 加载导入的书籍
     */
    public void loadLocalBook() {
        // Returns to the imported-books view: the up row is removed and bookArray is reloaded from
        // the database before the rows and the adapter are rebuilt.
        hasPareant = false;
        DBHelper dbHelper = new DBHelper(this);
        bookArray = dbHelper.findLocalBook();
        loadData();
        loadAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
        if (hasPareant == true) {
            // Row 0 is the up row. The ticks are cleared because their indices belong to this
            // listing, then the parent folder opens.
            if (pos == 0) {
                mapIn.clear();
                openPath(new File(parentPath));
                return;
            } else {
                // Converts the list row to a bookArray index. Example: with the up row shown,
                // tapping row 3 selects bookArray[2].
                pos--;
            }
        }
        if (bookArray.get(pos).getLocal() != BookVo.LOCAL_Y)
        //判断是否已经在书架中
        {
            String path = bookArray.get(pos).getPath();
            File file = new File(path);
            if (file.isFile()) {
                // 有返回上一级选项时，data比bookArray多一项
                int row = hasPareant ? pos + 1 : pos;
                // Converts back to the data row. A tap toggles the tick: a ticked path is removed
                // and shown unticked, and an unticked one is stored with its index and shown
                // ticked.
                data.get(row).put("imChoose", Image[0]);
                if (mapIn.containsKey(path)) {
                    mapIn.remove(path);
                    data.get(row).put("imChoose", Image[1]);
                } else {
                    mapIn.put(path, pos);
                    data.get(row).put("imChoose", Image[0]);
                }
                listItemAdapter.notifyDataSetChanged();
            } else if (file.isDirectory()) {
                // Opening a folder rebuilds bookArray, so the old indices in mapIn are dropped
                // first.
                mapIn.clear();
                openPath(file);
            }
        }
    }

    @SuppressWarnings({ "UnusedAssignment", "deprecation" })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_back:
                finish();
                break;
            case R.id.file:
                // Starts browsing at the external storage root, which gets no up row, and mirrors
                // the underline image.
                File sdpath = Environment.getExternalStorageDirectory();
                openPath(sdpath);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.in_line);
                bitmap = ImageUitl.getMirror(bitmap);
                line.setImageBitmap(bitmap);
                break;
            case R.id.in_down1:
                setSelectAll();
                break;
            case R.id.in_down2:// 删除
                // Delete and import both need at least one ticked file, and both clear the ticks
                // afterwards.
                if (mapIn.size() == 0)
                    Toast.makeText(FileListActivity.this, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
                else {
                    delectFile();
                    mapIn.clear();
                }
                break;
            case R.id.in_down3:// 导入
                if (mapIn.size() == 0)
                    Toast.makeText(FileListActivity.this, "请选择要导入的文件", Toast.LENGTH_SHORT).show();
                else {
                    putBookIn();
                    mapIn.clear();
                }
                break;
            case R.id.putin:// 回到首界面
                line.setImageDrawable(getResources().getDrawable(R.drawable.in_line));
                hasPareant = false;
                loadLocalBook();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles select-all: if any file not yet imported is unticked, all are ticked. If every such
     * file is already ticked, or there is none, all ticks are cleared. Folders are ignored.
     */
    private void setSelectAll() {
        for (int i = 0; i < bookArray.size(); i++) {
            if (bookArray.get(i).getLocal() == BookVo.LOCAL_Y)
                continue;

            File file = new File(bookArray.get(i).getPath());
            if (file.isFile())
                if (!mapIn.containsKey(bookArray.get(i).getPath())) {
                    seletAll();
                    return;
                }
        }
        unSeletAll();
    }

    /**
     * 全选
     */
    private void seletAll() {
        // Stores each file's bookArray index and updates row i, or row i + 1 when the up row is
        // shown.
        for (int i = 0; i < bookArray.size(); i++) {
            if (bookArray.get(i).getLocal() == BookVo.LOCAL_Y)
                continue;

            File file = new File(bookArray.get(i).getPath());
            if (file.isFile()) {
                if (hasPareant == true) {
                    mapIn.put(bookArray.get(i).getPath(), i);
                    data.get(i + 1).put("imChoose", Image[0]);
                } else {
                    mapIn.put(bookArray.get(i).getPath(), i);
                    data.get(i).put("imChoose", Image[0]);
                }
            }
        }
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    private void unSeletAll() {
        for (int i = 0; i < bookArray.size(); i++) {
            if (bookArray.get(i).getLocal() == BookVo.LOCAL_Y)
                continue;

            File file = new File(bookArray.get(i).getPath());
            if (file.isFile()) {
                if (hasPareant == true) {
                    data.get(i + 1).put("imChoose", Image[1]);
                } else {
                    data.get(i).put("imChoose", Image[1]);
                }
            }
        }
        mapIn.clear();
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * 加载文件夹(目录) f是要加载的文件夹
     *
     * @param f file
     */
    public void loadDir(File f) {
        // bookArray is replaced even when f is not a folder, which leaves the listing empty.
        // listFiles returns null for an unreadable folder, which also leaves it empty.
        bookArray = new ArrayList<>();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null)
                return;
            int len = files.length;
            for (int i = 0; i < len; i++) {
                BookVo bookVo = new BookVo(files[i].toString(), BookVo.LOCAL_N);
                if (files[i].isFile()) {
                    // The .txt test is a substring match on the whole path string; files found in
                    // localBook are marked as imported.
                    if (files[i].toString().contains(".txt")) {
                        if (localBook.containsKey(files[i].toString()))
                            bookVo.setLocal(BookVo.LOCAL_Y);
                        bookArray.add(bookVo);
                    }
                } else if (files[i].isDirectory()) {
                    // Hidden folders, whose names start with a dot, are skipped; other folders are
                    // listed so the user can open them.
                    if (!files[i].getName().startsWith("."))
                        bookArray.add(bookVo);
                }
            }
        }
    }

    /**
     * 打开文件夹
     */
    private void openPath(File file) {
        loadDir(file);
        hasPareant = false;
        data.clear();
        // Every folder except the storage root gets an up row leading to its parent.
        if (!file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            parentPath = file.getParent();
            hasPareant = true;
        }
        loadData();
        loadAdapter();
    }

    /**
     * 选择删除
     */
    private void delectFile() {
        // Rows and books to drop are collected first and removed after the loop, so the indices in
        // mapIn stay valid while the loop reads them.
        ArrayList<Map<String, Object>> delectData = new ArrayList<>();
        ArrayList<BookVo> delectBooks = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(this);
        for (String path : mapIn.keySet()) {
            int index = mapIn.get(path);
            BookVo book = bookArray.get(index);
            // Only files that FileManager reports as deleted lose their row and their database
            // entry; the others stay listed.
            if (FileManager.getInstance().delectFile(book.getPath())) {
                if (hasPareant == true) {
                    delectData.add(data.get(index + 1));
                    delectBooks.add(bookArray.get(index));
                } else {
                    delectData.add(data.get(index));
                    delectBooks.add(bookArray.get(index));
                }
                dbHelper.deleteBookWithPath(book.getPath());
            }
        }
        data.removeAll(delectData);
        bookArray.removeAll(delectBooks);
        dbHelper.closeConnection();
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * 导入书籍
     */
    private void putBookIn() {
        // Each ticked file is marked imported, and its row switches to the imported icon. It is
        // written both through addBook and as a library entry.
        DBHelper dbHelper = new DBHelper(this);
        for (String path : mapIn.keySet()) {
            int index = mapIn.get(path);
            bookArray.get(index).setLocal(BookVo.LOCAL_Y);
            Map<String, Object> map;
            if (hasPareant == true) {
                map = data.get(index + 1);
            } else {
                map = data.get(index);
            }
            //更换icon
            map.remove("imChoose");
            map.put("imChoosezz", Image[2]);
            dbHelper.addBook(path);
            File file = new File(path);
            // Local books get negative ids: the counter is incremented first and then negated, so
            // a count of 4 becomes 5 and the id is -5.
            int id = -++UserData.getInstance().locolCount;
            dbHelper.insertLibrary(new LibraryBook(id, file.getName(), path));
        }
        UserData.getInstance().saveData();
        dbHelper.closeConnection();
        listItemAdapter.notifyDataSetChanged();
    }
}
