/*
 * Click listener that does nothing when clicked and ignores its adapter argument.
 */
package app.notes.adapter;

import android.view.View;

public class NoopClickListener implements View.OnClickListener {

	public NoopClickListener(NoteSearchAdapter adapter) { }

	@Override
	public void onClick(View v) { }
}
