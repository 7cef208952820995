/*
 * Speaks a queue of TTSData articles through Android's TextToSpeech, one utterance per paragraph.
 * Each utterance id is the article id, '#' and the paragraph index. The engine's start, done and
 * error reports arrive off the main thread and are posted to the main handler, where that id
 * prefix matches them to the current article. A start moves the position and tells the callback,
 * and the end of the last paragraph ends the article. Play requests made before the engine is
 * ready are remembered and carried out in onEngineReady.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.sollario.reader_sdk.component.audio.IAudioInterface;
import com.sollario.reader_sdk.component.audio.IAudioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads articles ({@link TTSData}) aloud with the device's text-to-speech, a paragraph at a time.
 * Positions and durations count paragraphs. The callback hears each paragraph start and the end of
 * an article.
 */
public class TTSPlayer implements IAudioInterface {

    /** Told of the reader's progress through an article. */
    public interface TTSPlayerCallback {
        void onParagraphChange(String paragraphId, int index);

        void onPageReadComplete(boolean isCompleted);
    }

    private static final String SEPARATOR = "#";

    private final TextToSpeech mTextToSpeech;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Queue of articles; play(item) puts new ones at the front, and play() with no current article
     * starts the first entry.
     */
    private final ArrayList<IAudioItem> mQueue = new ArrayList<>();
    private TTSPlayerCallback mCallback;
    private TTSData mCurrent;
    /**
     * Index of the paragraph being read or to be read next; seekTo keeps it between 0 and the
     * article's last paragraph.
     */
    private int mParagraph;
    private boolean mPlaying;
    private boolean mReady;
    /**
     * Set by speakFrom while the engine is not ready yet, cleared by pause.
     */
    private boolean mPlayWhenReady;

    public TTSPlayer(Context context) {
        mTextToSpeech = new TextToSpeech(context.getApplicationContext(), this::onEngineReady);
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mMainHandler.post(() -> paragraphStarted(utteranceId));
            }

            @Override
            public void onDone(String utteranceId) {
                mMainHandler.post(() -> paragraphDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                // An error counts as the paragraph ending, so a failure on the last paragraph
                // still ends the article.
                mMainHandler.post(() -> paragraphDone(utteranceId));
            }
        });
    }

    private void onEngineReady(int status) {
        mReady = status == TextToSpeech.SUCCESS;
        // The engine may answer while the constructor still runs, before the field is set
        if (mReady && mTextToSpeech != null) {
            mTextToSpeech.setLanguage(Locale.getDefault());
            if (mPlayWhenReady) speakFrom(mParagraph);
        }
    }

    public void setTtsPlayerCallback(TTSPlayerCallback callback) {
        mCallback = callback;
    }

    private static int indexOf(String utteranceId) {
        // Parses after the last '#', so an article id containing '#' still yields its index; no
        // '#' or a non-numeric tail gives -1.
        int at = utteranceId == null ? -1 : utteranceId.lastIndexOf(SEPARATOR);
        try {
            return at < 0 ? -1 : Integer.parseInt(utteranceId.substring(at + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean isCurrent(String utteranceId) {
        // Reports left over from an article that has since been replaced carry the old id prefix
        // and are ignored.
        return mCurrent != null && utteranceId != null && utteranceId.startsWith(mCurrent.getId() + SEPARATOR);
    }

    private void paragraphStarted(String utteranceId) {
        if (!isCurrent(utteranceId)) return;
        mParagraph = indexOf(utteranceId);
        mCurrent.setPosition(mParagraph);
        if (mCallback != null) mCallback.onParagraphChange(mCurrent.getId(), mParagraph);
    }

    private void paragraphDone(String utteranceId) {
        if (!isCurrent(utteranceId) || !mPlaying) return;
        List<String> paragraphs = mCurrent.getParagraphs();
        // With 5 paragraphs, index 4 >= 4 ends the article; with no paragraphs the limit is -1, so
        // any report ends it.
        if (indexOf(utteranceId) >= (paragraphs == null ? 0 : paragraphs.size()) - 1) {
            mPlaying = false;
            mParagraph = 0;
            if (mCallback != null) mCallback.onPageReadComplete(true);
        }
    }

    /** Queues the current article's paragraphs from this one on. */
    private void speakFrom(int paragraph) {
        // Set before the readiness check so a request made too early is replayed once the engine
        // reports success.
        mPlayWhenReady = !mReady;
        if (!mReady || mCurrent == null) return;
        mTextToSpeech.stop();
        List<String> paragraphs = mCurrent.getParagraphs();
        if (paragraphs == null) return;
        for (int i = Math.max(paragraph, 0); i < paragraphs.size(); i++) {
            // The first utterance flushes anything the engine still holds, and the rest are
            // appended in order.
            mTextToSpeech.speak(paragraphs.get(i), i == paragraph ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                    null, mCurrent.getId() + SEPARATOR + i);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public IAudioItem getItemAt(int index) {
        return index >= 0 && index < mQueue.size() ? mQueue.get(index) : null;
    }

    @Override
    public IAudioItem getCurrentItem() {
        return mCurrent;
    }

    /** The number of paragraphs of the current article. */
    @Override
    public long getCurrentDuration() {
        return mCurrent == null ? 0 : mCurrent.getDuration();
    }

    /** The paragraph being read. */
    @Override
    public long getCurrentPosition() {
        return mParagraph;
    }

    /** Goes to that paragraph. */
    @Override
    public void seekTo(long position) {
        // With 5 paragraphs, 9 becomes 4 and -3 becomes 0; with none the position is 0. While
        // paused only the position moves.
        mParagraph = (int) Math.max(0, Math.min(position, Math.max(getCurrentDuration() - 1, 0)));
        if (mPlaying) speakFrom(mParagraph);
    }

    @Override
    public int getItemCount() {
        return mQueue.size();
    }

    @Override
    public void play(IAudioItem item, boolean playNow) {
        if (!(item instanceof TTSData)) return;
        // An article not yet queued goes to the front; a queued one keeps its place.
        if (!mQueue.contains(item)) mQueue.add(0, item);
        if (item != mCurrent) {
            mCurrent = (TTSData) item;
            // A different article resumes at its stored position; the same article keeps the
            // current paragraph.
            mParagraph = (int) Math.max(item.getPosition(), 0);
        }
        if (playNow) play();
    }

    @Override
    public void play() {
        if (mCurrent == null && !mQueue.isEmpty()) {
            mCurrent = (TTSData) mQueue.get(0);
            mParagraph = (int) Math.max(mCurrent.getPosition(), 0);
        }
        if (mCurrent == null) return;
        mPlaying = true;
        speakFrom(mParagraph);
    }

    @Override
    public void pause() {
        mPlaying = false;
        mPlayWhenReady = false;
        mTextToSpeech.stop();
    }

    @Override
    public void stop() {
        pause();
        // Differs from pause only in going back to the first paragraph.
        mParagraph = 0;
    }

    /** Moves forward (finishing the current article, which is returned) or back a paragraph. */
    @Override
    public IAudioItem skip(int message) {
        if (message > 0) {
            IAudioItem finished = mCurrent;
            if (finished != null) {
                // The finished article leaves the queue and current is cleared, so the next play()
                // starts the queue's new first entry.
                stop();
                mQueue.remove(finished);
                mCurrent = null;
            }
            return finished;
        }
        // Back one paragraph; at paragraph 0 seekTo keeps it at 0.
        seekTo(mParagraph - 1);
        return null;
    }

    @Override
    public void addItem(int index, IAudioItem item) {
        if (!(item instanceof TTSData)) return;
        // Removed first so an item is never queued twice; an index outside 0..size after the
        // removal appends it.
        mQueue.remove(item);
        if (index > -1 && index <= mQueue.size()) mQueue.add(index, item);
        else mQueue.add(item);
    }

    @Override
    public void removeItem(IAudioItem item) {
        mQueue.remove(item);
        if (item != null && item.equals(mCurrent)) {
            stop();
            mCurrent = null;
        }
    }

    @Override
    public ArrayList<IAudioItem> getQueue() {
        // A copy, so callers cannot change the queue through it.
        return new ArrayList<>(mQueue);
    }

    @Override
    public String formattedTimer() {
        // For example "3 - 12" while the third of twelve paragraphs is read.
        return formattedPosition() + " - " + formattedDuration();
    }

    /** "n" of the paragraph being read, counting from 1. */
    @Override
    public String formattedPosition() {
        return String.valueOf(mCurrent == null ? 0 : mParagraph + 1);
    }

    @Override
    public String formattedDuration() {
        return String.valueOf(getCurrentDuration());
    }

    @Override
    public IAudioItem findItem(String id) {
        if (id == null) return null;
        for (IAudioItem item : mQueue) if (id.equals(item.getId())) return item;
        return null;
    }

    @Override
    public void reset() {
        stop();
        mQueue.clear();
        mCurrent = null;
    }
}
