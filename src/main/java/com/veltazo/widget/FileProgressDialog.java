/*
 * Moves selected files into a target folder behind a progress dialog, then refreshes the media
 * index for every entry touched. FileUtils.collectSelectedFiles turns the selection into Tagged
 * entries: index 0 is a folder to create, 1 a file to move, 2 a folder to delete if empty. The
 * constructor either runs the work on a background thread with the dialog shown or on the calling
 * thread without showing it. Both paths run processFiles, send message 0 to the caller's handler,
 * dismiss the dialog and run commitFiles on a worker thread. The volatile cancelled flag is shared
 * between the cancel button and the worker.
 */
package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.FileEntry;
import com.veltazo.model.SafFile;
import com.veltazo.model.Tagged;

import java.io.File;
import java.util.ArrayList;

/**
 * 파일 복사 등 파일 제어 작업 다이얼로그
 */
public class FileProgressDialog extends AlertDialog.Builder{
    // 메시지
    private final Handler progressHandler = new Handler() {
        // The no-argument Handler constructor binds this handler to the looper of the thread that
        // built the dialog, so the views are updated there rather than on the worker thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // processFiles writes only the name, count and total-length keys. Bundle getters
                // return 0 for cur_offset and cur_progress when a bundle lacks them.
                case 0: // 파일 제어 업데이트
                    Bundle bundle = msg.getData();
                    String curFileName = bundle.getString("file_name");
                    int curCount = bundle.getInt("cur_count");
                    int allCount = bundle.getInt("all_count");
                    long curOffset = bundle.getLong("cur_offset");
                    long allLength = bundle.getLong("all_length");
                    int curProgress = bundle.getInt("cur_progress");
                    lengthText.setText(FileUtils.formatFileSize(curOffset) + "/" + FileUtils.formatFileSize(allLength));
                    progressBar.setProgress(curProgress);
                    fileNameText.setText(curFileName);
                    countText.setText(curCount + "/" + allCount);
                    break;
            }
        }
    };
    // 프로그레스 바
    private ProgressBar progressBar;
    // 처리 크기
    private TextView lengthText;
    // 파일명
    private TextView fileNameText;
    // 파일수
    private TextView countText;

    // 취소 여부
    private volatile boolean cancelled;

    // 다이얼로그
    AlertDialog dialog;

    // 상태 저장
    private volatile Bundle stateBundle;

    /**
     * fromOutside only affects collectSelectedFiles. The caller's handler receives a single empty
     * message 0 once processing ends.
     */
    public FileProgressDialog(Context context, String curPath, String folderText, final ArrayList<FileEntry> childEntries, final SparseBooleanArray checkedItemPositions, final boolean fromOutside, final Handler handler) {
        super(context);

        // 파일 목록(대상 포함) 얻기
        final ArrayList<Tagged> files = FileUtils.collectSelectedFiles(folderText, childEntries, checkedItemPositions,
                fromOutside);

        // 뷰 초기화
        initViews(context);

        // 기본 설정
        setCancelable(false);
        // Because of setCancelable(false) the back key cannot close the dialog, so cancelling goes
        // through this button; the dialog closes while the worker keeps running until it checks
        // the flag.
        setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loop in processFiles checks this flag only between entries, so a move
                // already under way finishes.
                cancelled = true;
                if (stateBundle != null) {
                    // stateBundle is the current file's bundle, the same object handed to
                    // copyWithProgress, so that copy holds a reference to the flag.
                    stateBundle.putBoolean("state_cancel_yn", true);
                }
            }
        });
        dialog = create();

        // 현재와 대상 폴더 확인
        String[] curPaths = curPath.split("/");
        String[] targetPaths = folderText.split("/");

        // Paths are compared by their third "/" segment. "/storage/emulated/0/a" splits into "",
        // "storage", "emulated", so index 2 is "emulated". A different segment there selects the
        // background path. Paths with fewer than three segments fall through to the SAF check.
        if (curPaths.length >= 3 && targetPaths.length >= 3 && !curPaths[2].equals(targetPaths[2])) {
            // 저장 장소가 다른 경우
            startTaskAsync(context, files, handler);
        } else if (FileUtils.needsSafDelete(folderText)) {
            // 저장 장소는 같으나, SAF 방식(SD Card 대응)인 경우
            startTaskAsync(context, files, handler);
        } else {
            // 동일 저장 장소 (빠른 처리)
            runTaskSync(context, files, handler);
        }
    }

    /**
     * 비동기 스레드로 처리
     *
     * @param context 컨텍스트
     * @param files   대상 파일
     * @param handler 핸들러
     */
    private void startTaskAsync(final Context context, final ArrayList<Tagged> files, final Handler handler) {
        // The dialog is shown before the thread starts, so progress messages have visible views to
        // update.
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                // 파일 처리
                processFiles(context, files, progressHandler);
                // The caller hears message 0 before the dialog closes and before the media index
                // is refreshed.
                handler.sendEmptyMessage(0);
                // 다이얼로그 숨기기
                dialog.dismiss();
                // 후처리: 파일 반영
                commitFiles(context, files);
            }
        }).start();
    }

    /**
     * 동기로 처리
     *
     * @param context 컨텍스트
     * @param files   대상 파일
     * @param handler 핸들러
     */
    private void runTaskSync(final Context context, final ArrayList<Tagged> files, final Handler handler) {
        // 파일 처리
        processFiles(context, files, progressHandler);
        // 다이얼로그 숨기기
        dialog.dismiss();

        // On this path the dialog was created but never shown, and processing has already blocked
        // the constructor's thread. The caller is told after the dismiss and before commitFiles
        // starts.
        handler.sendEmptyMessage(0);
        // 파일 반영(비동기 처리)
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Media index updates run off the calling thread on both paths.
                commitFiles(context, files);
            }
        }).start();
    }

    // 뷰 초기화
    public void initViews(Context context) {
        // The three text fields start empty and fill in from progress messages.
        View view = View.inflate(context, R.layout.item_dialog_progress, null);

        lengthText = (TextView) view.findViewById(R.id.pop_progress_percent_length);
        lengthText.setText(null);
        progressBar = (ProgressBar) view.findViewById(R.id.pop_progress_bar);
        fileNameText = (TextView) view.findViewById(R.id.pop_progress_filename);
        fileNameText.setText(null);
        countText = (TextView) view.findViewById(R.id.pop_progress_percent_cnt);
        countText.setText(null);

        setView(view);
    }

    /**
     * 파일 처리
     *
     * @param context 컨텍스트
     * @param files   대상 파일
     * @param handler 핸들러
     */
    private void processFiles(Context context, ArrayList files, Handler handler) {
        // 처리한 파일수
        int curCount = 0;
        // 사이즈
        long allLength = 0;
        // 총 파일수, 총 크기 계산
        int allCount = 0;
        // The first pass sizes the job. Only index-1 entries count, with lengths taken from
        // java.io.File on the source url, and a path File cannot read adds 0.
        for (int i = 0; i < files.size(); i++) {
            Tagged wrap = (Tagged) files.get(i);
            if (wrap.index == 1) {
                allCount++;
                File file = new File(wrap.url);
                allLength += file.length();
            }
        }
        // 처리한 길이, 진행 단계
        long curLength = 0;
        // 파일별 처리
        for (int i = 0; i < files.size() && !cancelled; i++) {
            Tagged wrap = (Tagged) files.get(i);
            if (wrap.index == 0) {
                // 생성
                SafFile safFile = new SafFile(context, wrap.url);
                safFile.mkdirs();
            } else if (wrap.index == 1) {
                // curCount advances before the move, so the first file reports "1/N".
                curCount++;
                // 이름 변경 시도
                SafFile safFile = new SafFile(context, wrap.url);
                // A rename is tried first. Only when it returns false is the file copied and its
                // source deleted.
                boolean isSuccess = safFile.renameTo(new File(wrap.localPath));
                // 안되면 복사 후 원본 삭제
                stateBundle = new Bundle();
                stateBundle.putString("file_name", wrap.title);
                stateBundle.putInt("cur_count", curCount);
                stateBundle.putInt("all_count", allCount);
                stateBundle.putLong("all_length", allLength);
                if (!isSuccess) {
                    try {
                        SafFile safiFile = new SafFile(context, wrap.url);
                        // curLength carries the running byte count across files: the value
                        // returned for one copy is the starting offset for the next, measured
                        // against allLength for the whole batch.
                        curLength = safiFile.copyWithProgress(wrap.localPath, curLength, allLength, stateBundle,
                                handler);
                        // The source is deleted only after copyWithProgress returns. If it throws,
                        // the delete is skipped, the error is printed and the loop moves on.
                        safiFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (wrap.index == 2) {
                // 삭제
                SafFile safFile = new SafFile(context, wrap.url);
                // Folder entries are removed only if they are empty when the loop reaches them.
                safFile.deleteIfEmpty();
            }
        }
    }

    /**
     * 후 처리
     *
     * @param context 컨텍스트
     * @param files   대상 파일
     */
    private void commitFiles(Context context, ArrayList files) {
        for (int i = 0; i < files.size(); i++) {
            Tagged file = (Tagged) files.get(i);
            if (file.index == 0) {
                FileUtils.refreshMediaIndex(context, file.url, false);
            } else if (file.index == 1) {
                // For a moved file, the old url's media record is removed and both paths are
                // rescanned; the third argument is true only for the destination.
                FileUtils.deleteMediaRecord(context, file.url);
                FileUtils.refreshMediaIndex(context, file.url, false);
                FileUtils.refreshMediaIndex(context, file.localPath, true);
            } else if (file.index == 2) {
                FileUtils.refreshMediaIndex(context, file.url, false);
            }
        }
    }
}
