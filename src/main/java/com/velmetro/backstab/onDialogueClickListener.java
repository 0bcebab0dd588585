/*
 * Callbacks for a dialog's OK, cancel and setting-text clicks.
 */
package com.velmetro.backstab;

public interface onDialogueClickListener 
{
	public void onOkButtonClicked();
	public void onCancelButtonClicked();
	public void onSettingTextClicked();
}
