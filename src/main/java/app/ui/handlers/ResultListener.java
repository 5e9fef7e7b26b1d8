/*
 * Implements RecordDetailAdapter.RecordDetailListener with empty bodies, so the activity is not
 * kept and every word passed to onResult is ignored.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import app.model.note.Word;
import app.notes.adapter.RecordDetailAdapter;

public class ResultListener implements RecordDetailAdapter.RecordDetailListener {

    public ResultListener(MainActivity activity) {
    }

    @Override
    public void onResult(Word word) {
    }

}
