/*
 * Shows the book files found on device storage, grouped by directory, and imports the user's
 * selection into the bookshelf. loadLocalFiles needs the storage permission; it reads the user id,
 * watches the shelf records and rebuilds the groups with a full scan that marks shelf files as
 * imported. The groups list is shared with the adapter, and selection changes go through refresh
 * to redraw and show or hide the import footer. The header opens an external picker whose result
 * comes back through onActivityResult and reaches the same importBooks path. Subscriptions
 * gathered in disposables are cleared in onDestroyView.
 */
package com.lanrera.zxbook.local;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class LocalImportFragment extends Fragment {
    FileListAdapter adapter;
    private ExpandableListView listView;
    private RelativeLayout footerLayout;
    private CommonTitleView titleView;
    StateLayout stateLayout;
    private RelativeLayout contentLayout;
    private Dialog permissionDialog;
    /**
     * bindViews hands this same list object to the adapter, so loadLocalFiles must clear and
     * refill it in place; assigning a new list would leave the adapter showing the old one.
     */
    List<FileListAdapter.FileGroup> groups = new ArrayList<>();
    private FilePathComparator comparator;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays -1 until the callable in loadLocalFiles sets it, and importBooks uses whatever value
     * it holds at that time.
     */
    private long userId = -1;
    FileScanner scanner = new FileScanner();

    /**
     * Sent as EXTRA_MIME_TYPES to the external multi-choice picker, unless isOldFlyme() reports an
     * old system version.
     */
    private static final String[] MIME_TYPES = {
        "text/rtf",
        "text/plain",
        "application/x-mobipocket-ebook",
        "application/epub+zip",
        "application/fb2+zip",
        "application/x-prc",
        "application/vnd.amazon.ebook",

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zx_fragment_local_load, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because the loadLocalFiles callback uses listView and the
        // adapter. The refresh right after it hides the footer while groups is still empty.
        bindViews(view);
        loadLocalFiles();
        refresh();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.custom_title_view);
        contentLayout = view.findViewById(R.id.fragment_local_load_content);
        listView = view.findViewById(R.id.fragment_local_load_list);
        footerLayout = view.findViewById(R.id.fragment_loacl_import_footer);
        stateLayout = view.findViewById(R.id.state_layout);

        //添加header
        View header = LayoutInflater.from(getContext()).inflate(R.layout.zx_import_file_header, listView, false);
        listView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileManager();
            }
        });

        //添加到ExpandableListView
        adapter = new FileListAdapter(getContext());
        adapter.groups = groups;
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Flips the field directly, so the imported guard in BookFile.select and deselect
                // does not apply to a tapped row.
                BookFile bookFile = (BookFile) adapter.getChild(groupPosition, childPosition);
                bookFile.selected = !bookFile.selected;
                refresh();
                return true;
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSelected();
            }
        });
        // A tap on a group's select control selects all of its children, or deselects them all
        // when every child is already selected. The exact meaning of selectAll and isAllSelected
        // is defined in FileListAdapter.FileGroup.
        adapter.setListener(new FileListAdapter.OnGroupSelectListener() {
            @Override
            public void onGroupSelectClick(int position, FileListAdapter.FileGroup group) {
                if (group.isAllSelected()) {
                    group.deselectAll();
                } else {
                    group.selectAll();
                }
                refresh();
            }
        });
    }

    /**
     * Footer visibility is updated before the list redraw, so both reflect the same selection
     * state.
     */
    public void refresh() {
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // Reloads only if a permission dialog is still held. That happens after a denial, when the
        // user comes back from settings with the permission now granted; dropping the dialog
        // reference stops later resumes from scanning again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
                loadLocalFiles();
            }
        }
    }

    /**
     * Shows the import footer as soon as any child in any group is selected. The inner break plus
     * the outer check stop the search at the first hit.
     */
    private void updateFooterVisibility() {
        boolean selected = false;
        List<FileListAdapter.FileGroup> groups = this.groups;
        for (int i = 0; i < groups.size(); i++) {
            FileListAdapter.FileGroup group = groups.get(i);
            for (int j = 0; j < group.children.size(); j++) {
                if (group.children.get(j).selected) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                break;
            }
        }
        if (selected) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because onViewCreated has already bound titleView; the null check covers a
        // missing view.
        setupTitle();
    }

    private void setupTitle() {
        if (titleView != null) {
            titleView.setTitle(R.string.zx_import_book_fragment);
            titleView.setBackListener(v -> {
                onBackClicked(v);
            });
        }
    }

    private void onBackClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Collects selected paths across all groups in display order. An empty selection returns
     * before the stats event and the import.
     */
    public void importSelected() {
        List<String> paths = new ArrayList<>();
        List<FileListAdapter.FileGroup> groups = this.groups;
        for (FileListAdapter.FileGroup group : groups) {
            List<BookFile> children = group.children;
            for (BookFile child : children) {
                if (child.selected) {
                    paths.add(child.path);
                }
            }
        }
        if (paths.size() == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("file_count", String.valueOf(paths.size()));
        StatsUtils.dispatchEvent("import_from_import", "page_local_import", map);
        importBooks(paths);
    }

    /**
     * Subscribes to the shelf records for userId. In each emission it drops the paths already on
     * the shelf, then inserts a record for each remaining path. After moving to the io scheduler,
     * it logs the behaviour and finishes the host activity. The paths list is changed in place, so
     * callers must pass a modifiable list.
     */
    public void importBooks(List<String> paths) {
        // observeRecords may emit again after the insert. The disposable is added to disposables,
        // which are cleared in onDestroyView.
        BookShelfManager.getInstance().observeRecords(userId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                })
                .doOnNext(new Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> records) throws Exception {
                        for (BookShelfRecord record : records) {
                            // Removes every copy of a path equal to this record's path, so a file
                            // already on the shelf is never inserted twice.
                            Iterator<String> iterator = paths.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(record.path)) {
                                    iterator.remove();
                                }
                            }
                        }
                        List<BookShelfRecord> insertRecords = new ArrayList<>();
                        for (int i = 0; i < paths.size(); i++) {
                            BookShelfRecord record = new BookShelfRecord(0, "", "", "", 0, 0);
                            String path = paths.get(i);
                            record.path = path;
                            // Takes the text after the last "/" and drops the extension, so
                            // "/sdcard/Books/novel.txt" becomes "novel". A name whose only dot is
                            // at index 0, like ".notes", keeps the dot.
                            String bookName = path.substring(path.lastIndexOf("/") + 1);
                            int lastIndexOfDot = bookName.lastIndexOf(".");
                            if (lastIndexOfDot > 0) {
                                bookName = bookName.substring(0, bookName.lastIndexOf("."));
                            }
                            record.bookName = bookName;
                            insertRecords.add(record);
                        }
                        // Skips the insert when every path was already on the shelf.
                        if (insertRecords.size() != 0) {
                            BookShelfManager.getInstance().addRecordsNow(insertRecords, userId);
                        }
                    }
                }).observeOn(Schedulers.io())
                .doOnNext(new Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> booksAdded) throws Exception {
                        UserTagManager.getInstance().recordUserBehavior2("local_import");
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).subscribe();
    }

    public void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }

    public void openFileManager() {
        Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return UserManager.getInstance().getUserId();
            }
        }).subscribeOn(Schedulers.io())
                .map(new Function<Long, List<BookShelfRecord>>() {
                    @Override
                    public List<BookShelfRecord> apply(Long id) throws Exception {
                        return BookShelfManager.getInstance().getRecords(id);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> records) throws Exception {
                        // Shelf paths are passed to the picker so it can show them as already
                        // imported.
                        ArrayList<String> disableFiles = new ArrayList<>();
                        for (BookShelfRecord record : records) {
                            disableFiles.add(record.path);
                        }
                        // Without the vendor file manager, the platform picker is used instead.
                        if (!isFileManagerInstalled()) {
                            Logger.i("LocalImportFragment", "accept: no meizu filemanager!");
                            openSystemFilePicker(disableFiles);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("file/*.txt");
                        intent.setClassName("com.meizu.filemanager", "com.meizu.filemanager.choosefile.MultiChoiceActivity");
                        // Old system versions get an empty MIME array instead of MIME_TYPES.
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, isOldFlyme() ? new String[0] : MIME_TYPES);
                        intent.putStringArrayListExtra("extra_disable_files", disableFiles);
                        intent.putExtra("extra_checkbox_text", getString(R.string.zx_str_imported));
                        intent.putExtra("init_directory", "/sdcard");
                        intent.putExtra("extra_bottom_button_text", getString(R.string.zx_str_import));
                        ComponentName componentName = intent.resolveActivity(getActivity().getPackageManager());
                        Logger.e("LocalImportFragment", componentName.toString());
                        // Started from the host activity with request code 123, while the fallback
                        // picker is started from this fragment with code 124.
                        getActivity().startActivityForResult(intent, 123);
                    }
                }).subscribe(new LoggingObserver<List<BookShelfRecord>>() {
            @Override
            public void onError(Throwable e) {
                // Any failure while reading the user id or shelf records closes the whole screen.
                super.onError(e);
                getActivity().finish();
            }
        });
    }

    /**
     * Opens the platform document picker for one openable text/plain file; the result arrives in
     * onActivityResult under code 124.
     */
    private void openSystemFilePicker(ArrayList<String> disableFiles) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, 124);
    }

    private boolean isFileManagerInstalled() {
        // Checks for the vendor file manager by asking whether the package has a launch intent.
        return AppUtils.getContext().getPackageManager().getLaunchIntentForPackage("com.meizu.filemanager") != null;
    }

    /**
     * Only display strings with the vendor prefix are parsed. The last space-separated token that
     * contains a dot is taken, and its part before the first dot is read as the major version. A
     * token "4.5.1" gives 4 and returns true, while "6.1.0" gives false. Any other display string
     * returns false.
     */
    private boolean isOldFlyme() {
        String Display = Build.DISPLAY;
        if (Display.startsWith("Flyme OS")) {
            String[] parts = Display.split(" ");
            String versionStr = null;
            for (int i = parts.length - 1; i >= 0; i--) {
                versionStr = parts[i];
                if (versionStr.contains(".")) {
                    break;
                }
            }
            if (versionStr != null) {
                String[] stringArray = versionStr.split("\\.");
                if (stringArray != null && stringArray.length > 0) {
                    int version = Integer.valueOf(stringArray[0]);
                    return version <= 4;
                }
            }
        }
        return false;
    }

    /**
     * Without the storage permission it asks for it with code 12345 and returns;
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    public void loadLocalFiles() {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
            return;
        }

        LocalImportFragment fragment = LocalImportFragment.this;
        Observable.fromCallable(new Callable<Long>() {
            @Override public Long call() throws Exception {
                // Stores the id in the field as a side effect, so importBooks can use it later.
                userId = UserManager.getInstance().getUserId();
                return userId;
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(id -> queryUserShelf(id))
                .map(records -> fragment.buildGroups((List) records))
                .compose(new LoadingTransformer<>(stateLayout))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<FileListAdapter.FileGroup>>() {
                    @Override
                    public void accept(List<FileListAdapter.FileGroup> fileGroups) throws Exception {
                        // The list is refilled in place because the adapter holds this same
                        // object.
                        groups.clear();
                        groups.addAll(fileGroups);
                        refresh();
                        // Expands every group so all found files are visible at once.
                        for (int i = 0; i < fileGroups.size(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                })
                .subscribe(new LoggingObserver<List<FileListAdapter.FileGroup>>());
    }

    private static ObservableSource queryUserShelf(Long userId) throws Exception {
        return BookShelfManager.getInstance().observeRecords(userId);
    }

    /**
     * Scans storage, sorts the paths with FilePathComparator, and groups them by parent directory.
     * Groups are created in the order their first path appears after sorting. Files whose path
     * matches a shelf record are marked imported.
     */
    private List<FileListAdapter.FileGroup> buildGroups(List<BookShelfRecord> records) throws Exception {
        List<String> paths = new ArrayList<>();
        scanner.scanBooks(paths);
        if (comparator == null) {
            comparator = new FilePathComparator();
        }
        Collections.sort(paths, comparator);
        Set<String> pathsInShelf = new HashSet<>();
        for (BookShelfRecord record : records) {
            pathsInShelf.add(record.path);
        }

        List<FileListAdapter.FileGroup> result = new ArrayList<>();
        HashMap<String, FileListAdapter.FileGroup> groupMap = new HashMap<>();
        for (String path : paths) {
            // "/sdcard/Books/a.txt" gives the group key "/sdcard/Books" and the file name "a.txt".
            // A path without "/" falls into group "/".
            int lastIndex = path.lastIndexOf('/');
            String groupPath;
            if (lastIndex == -1) {
                groupPath = "/";
            } else {
                groupPath = path.substring(0, lastIndex);
            }
            String fileName = path.substring(lastIndex + 1);
            FileListAdapter.FileGroup group = groupMap.get(groupPath);
            if (group == null) {
                group = new FileListAdapter.FileGroup();
                group.children = new ArrayList<BookFile>();
                result.add(group);
                groupMap.put(groupPath, group);
            }
            // The name passed here still has its extension, for example "a.txt".
            BookFile bookFile = new BookFile(fileName, path);
            if (pathsInShelf.contains(path)) {
                bookFile.imported = true;
            }
            // Set on every pass, but always to the group's own key, so the value does not change.
            group.path = groupPath;
            group.children.add(bookFile);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Logger.d("LocalImportFragment", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 123:
                if (data.getExtras() == null) {
                    break;
                }
                // The multi-choice picker returns its URIs as a parcelable list under "fileList".
                // The stats event reports the size of the converted path list.
                ArrayList<Parcelable> files = data.getParcelableArrayListExtra("fileList");
                if (files != null) {
                    List<String> paths = uriListToPaths(files);
                    importBooks(paths);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("file_count", String.valueOf(paths.size()));
                    StatsUtils.dispatchEvent("import_from_filemanager", "page_local_import", map);
                }
                break;
            case 124:
                Context context = getContext();
                if (context == null) {
                    return;
                }
                Uri uri = data.getData();
                // If the content resolver cannot map the URI to a file path, the URI string itself
                // is imported as the path.
                String path = FileUtil.getPathFromUri(context, uri);
                if (path == null) {
                    path = uri.toString();
                }
                Logger.d("LocalImportFragment", "onActivityResult: path: " + path);
                if (path != null) {
                    // The list is wrapped in an ArrayList because importBooks removes entries
                    // through an iterator, and a singleton list does not allow that.
                    importBooks(new ArrayList<>(Collections.singletonList(path)));
                    StatsUtils.dispatchEvent("import_from_sdcard", "page_local_import", null);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each element is cast to Uri. Only paths with a book extension that exist on disk are kept,
     * so picked files of other types are dropped without notice.
     */
    private List<String> uriListToPaths(ArrayList<Parcelable> files) {
        List<String> paths = new ArrayList<>();
        for (Parcelable parcelable : files) {
            Uri uri = (Uri) parcelable;
            String path = uri.getPath();
            if (uri.toString().startsWith("content://com.meizu.filemanager.fileprovider/files")) {
                // strip the leading "/files" of the provider path
                path = path.substring(6);
            }
            if (isSupportedBook(path) && new File(path).exists()) {
                paths.add(path);
            }
        }
        return paths;
    }

    private boolean isSupportedBook(String path) {
        // An empty path counts as supported. The exists() check in uriListToPaths then decides
        // whether it is kept.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // For example, "/sdcard/x/Book.EPUB" gives "epub", which is accepted. A path with no dot
        // is compared as a whole, lower-cased.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        if (FileScanner.bookExtensions.contains(ext)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the shelf and scan subscriptions added through addDisposable, so their
        // callbacks no longer touch the destroyed views.
        disposables.clear();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("LocalImportFragment", "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
        // Checks each returned permission. A grant reloads the files; a denial shows a dialog that
        // offers the system settings.
        if (requestCode == 12345) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    loadLocalFiles();
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == -1) {
                    CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
                    CommonDialog.CommonDialogBuilder content = builder.setMessage(R.string.zx_external_storage_tips);
                    // Keeping the dialog in the field lets onResume tell that the user may have
                    // gone to settings. The dialog is also dismissed in onDestroyView.
                    permissionDialog = content.setTitle(R.string.zx_tips).setPositiveTextColor(getResources().getColor(R.color.zx_theme_color))
                            .setNegativeText(R.string.zx_cancel)
                            .setPositiveText(R.string.zx_settings)
                            .setButtonListener((dialog, which) -> {
                                onPermissionDialogClick(dialog, which);
                            }).setCanceledOnTouchOutside(false).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            // -2 is DialogInterface.BUTTON_NEGATIVE, so cancelling closes the host activity when
            // one is attached.
            case -2:
                if (getActivity() != null) {
                    getActivity().finish();
                    break;
                }
                break;
            // -1 is DialogInterface.BUTTON_POSITIVE. It tries the application management settings
            // first and, if that fails to start, the general settings screen.
            case -1: {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                if (!startActivitySafely(intent)) {
                    startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
                }
                break;
            }
        }
    }

    /**
     * Any exception from startActivity, such as no activity matching the intent, is reported as
     * false instead of being thrown.
     */
    public boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
