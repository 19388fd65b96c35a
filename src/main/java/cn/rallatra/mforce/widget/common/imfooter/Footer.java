package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.io.IOException;

/**
 * The input bar under a chat or a reply list: a text box with a send button, a hold-to-talk button
 * for voice, an emotion panel and a panel of actions (picture, camera, location, file, call).
 * <p>
 * Modes: 1 shows everything, 2 leaves out voice, 3 is text and emotions only. Style 0 shows the send
 * button only while there is text (the action button otherwise), style 1 always shows it.
 */
public class Footer extends LinearLayout implements View.OnClickListener, TextWatcher {

    private static final int MIN_RECORD_MILLIS = 1000;

    private final ImEditText editText;
    private final View sendButton;
    private final View moreButton;
    private final View voiceButton;
    private final View recordButton;
    private final View emotionButton;
    private final View progressView;
    private final View actionPanel;
    private final View emotionPanel;

    private int mode = 1;
    private int style;
    private boolean voiceInput;

    private OnSendListener sendListener;
    private OnFooterActionListener actionListener;
    private OnVoiceRecordListener voiceRecordListener;
    private OnVoicePlayListener voicePlayListener;
    private OnInputChangeListener inputChangeListener;
    private OnFooterExpandListener expandListener;

    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.im_footer, this, true);
        editText = (ImEditText) findViewById(R.id.im_edit_text);
        sendButton = findViewById(R.id.im_send_btn);
        moreButton = findViewById(R.id.im_more_btn);
        voiceButton = findViewById(R.id.im_voice_btn);
        recordButton = findViewById(R.id.im_record_btn);
        emotionButton = findViewById(R.id.im_emotion_btn);
        progressView = findViewById(R.id.im_progress);
        actionPanel = findViewById(R.id.im_action_panel);
        emotionPanel = findViewById(R.id.im_emotion_panel);

        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        for (int id : new int[]{R.id.im_pic_btn, R.id.im_camera_btn, R.id.im_location_btn, R.id.im_file_btn,
                R.id.im_meeting_call_btn}) {
            findViewById(id).setOnClickListener(this);
        }
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording(false);
                }
                return true;
            }
        });
        GridView emotions = (GridView) findViewById(R.id.im_emotion_grid);
        emotions.setAdapter(new EmotionAdapter());
        emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, EmotionParser.getInstance(getContext())
                        .parse(EmotionParser.codeOf(position)));
            }
        });
        updateButtons();
    }

    public ImEditText getEditText() {
        return editText;
    }

    /**
     * Shown while a message of this footer is being sent.
     */
    public View getProgressView() {
        return progressView;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode != 1) {
            voiceInput = false;
        }
        hidePanel();
        updateButtons();
    }

    public void setStyle(int style) {
        this.style = style;
        updateButtons();
    }

    /**
     * Closes the open panel; false when none was open.
     */
    public boolean hidePanel() {
        boolean open = actionPanel.getVisibility() == VISIBLE || emotionPanel.getVisibility() == VISIBLE;
        actionPanel.setVisibility(GONE);
        emotionPanel.setVisibility(GONE);
        return open;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public void setOnFooterActionListener(OnFooterActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnVoiceRecordListener(OnVoiceRecordListener listener) {
        this.voiceRecordListener = listener;
    }

    public void setOnVoicePlayListener(OnVoicePlayListener listener) {
        this.voicePlayListener = listener;
    }

    public void setOnInputChangeListener(OnInputChangeListener listener) {
        this.inputChangeListener = listener;
    }

    public void setOnFooterExpandListener(OnFooterExpandListener listener) {
        this.expandListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_send_btn) {
            if (sendListener != null) {
                sendListener.onSendClick(v);
            }
        } else if (id == R.id.im_more_btn) {
            togglePanel(actionPanel, emotionPanel);
        } else if (id == R.id.im_emotion_btn) {
            togglePanel(emotionPanel, actionPanel);
        } else if (id == R.id.im_voice_btn) {
            voiceInput = !voiceInput;
            hidePanel();
            updateButtons();
        } else if (id == R.id.im_edit_text) {
            hidePanel();
        } else if (actionListener != null) {
            hidePanel();
            actionListener.onFooterActionClick(v);
        }
    }

    private void togglePanel(View panel, View other) {
        other.setVisibility(GONE);
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
        } else {
            voiceInput = false;
            updateButtons();
            panel.setVisibility(VISIBLE);
            if (expandListener != null) {
                expandListener.onFooterExpanded();
            }
        }
    }

    private void updateButtons() {
        boolean hasText = editText.length() > 0;
        voiceButton.setVisibility(mode == 1 ? VISIBLE : GONE);
        editText.setVisibility(voiceInput ? GONE : VISIBLE);
        recordButton.setVisibility(voiceInput ? VISIBLE : GONE);
        boolean showSend = style == 1 || hasText || mode == 3;
        sendButton.setVisibility(showSend ? VISIBLE : GONE);
        moreButton.setVisibility(!showSend && mode != 3 ? VISIBLE : GONE);
    }

    private void startRecording() {
        if (voicePlayListener != null) {
            voicePlayListener.onStopPlaying();
        }
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir()
                : getContext().getCacheDir();
        recordFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            recordButton.setPressed(true);
        } catch (IOException | RuntimeException e) {
            Logger.warn("Footer", "Cannot record voice", e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * A recording shorter than a second, or a cancelled one, is thrown away.
     */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        long millis = SystemClock.elapsedRealtime() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            keep = false;
        }
        recorder.release();
        recorder = null;
        recordButton.setPressed(false);
        if (keep && millis >= MIN_RECORD_MILLIS && voiceRecordListener != null) {
            voiceRecordListener.onVoiceRecorded(recordFile.getAbsolutePath(), (int) (millis / 1000));
        } else if (!recordFile.delete()) {
            Logger.warn("Footer", "Cannot delete " + recordFile);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateButtons();
        if (inputChangeListener != null) {
            inputChangeListener.onInputChanged();
        }
    }

    private static final class EmotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return EmotionParser.EMOTIONS.length;
        }

        @Override
        public Object getItem(int position) {
            return EmotionParser.codeOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            view.setImageResource(EmotionParser.EMOTIONS[position]);
            return view;
        }
    }
}
