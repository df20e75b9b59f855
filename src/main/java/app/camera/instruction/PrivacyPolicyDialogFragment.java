/*
 * Shows a privacy layout with two buttons. Accept dismisses this dialog and then shows a new
 * UserCreationFragment on the same fragment manager, tagged with its class name. Decline only
 * dismisses.
 */
package app.camera.instruction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.zalrora.app3davatarbody.R;

/**
 * Shows the privacy text before a user is created. Accept opens the creation form, decline only
 * closes the dialog.
 */
public class PrivacyPolicyDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.btn_privacy_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Uses the parent fragment manager, so the creation dialog is hosted where this
				// one was, after this one leaves.
				new UserCreationFragment().show(getParentFragmentManager(), UserCreationFragment.class.getName());
			}
		});
		view.findViewById(R.id.btn_privacy_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
