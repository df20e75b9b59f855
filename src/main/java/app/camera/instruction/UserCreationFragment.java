/*
 * Shows a dialog that collects a nickname, birth year, height and gender, checks them in that
 * order, and inserts one row into t_users through Database. The host context must implement
 * UserCreationListener: onAttach casts it into listener, and the create handler calls it with
 * whether the insert returned a row id. onCreateDialog builds a title-less dialog, onCreateView
 * inflates the layout, and onViewCreated finds the views and wires the year list, buttons and
 * gender boxes. Validation stops at the first failing field.
 */
package app.camera.instruction;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import app.data.Database;
import androidx.fragment.app.DialogFragment;
import org.zalrora.app3davatarbody.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class UserCreationFragment extends DialogFragment {

	public EditText nicknameInput;
	public AutoCompleteTextView birthDateInput;
	public EditText heightInput;
	public CheckBox maleCheckBox;
	public CheckBox femaleCheckBox;
	public Button cancelButton;
	public Button createButton;
	public Calendar birthCalendar;

	/**
	 * Set in onAttach. The create handler calls it once on each click that passes validation, just
	 * before dismissing.
	 */
	public UserCreationListener listener;

	public interface UserCreationListener {
		void onUserCreated(boolean success);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		nicknameInput = view.findViewById(R.id.editTextNickname);
		birthDateInput = view.findViewById(R.id.editTextDateOfBirth);
		heightInput = view.findViewById(R.id.editTextHeightcm);
		// entries for birth year
		birthCalendar = Calendar.getInstance();
		int year = birthCalendar.get(Calendar.YEAR);
		// With current year Y, this holds 73 years, newest first: index 0 is Y-18 and the last is
		// Y-90, since 90-18+1 = 73. The create handler reuses both ends as the accepted range.
		String[] years = new String[73];
		int index = 0;
		for (int y = year - 18; y >= year - 90; y--) {
			years[index] = String.valueOf(y);
			index++;
		}
		Context context = getContext();
		Objects.requireNonNull(context);
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item, years);
		// Typing one digit filters the suggestions, and the click listener below opens the full
		// list without typing.
		birthDateInput.setThreshold(1);
		birthDateInput.setAdapter(yearAdapter);
		birthDateInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				birthDateInput.showDropDown();
			}
		});

		maleCheckBox = view.findViewById(R.id.chMale);
		femaleCheckBox = view.findViewById(R.id.chFemale);

		cancelButton = view.findViewById(R.id.btn_user_creation_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				dismiss();
			}
		});

		createButton = view.findViewById(R.id.btn_user_creation);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nickname
				if (nicknameInput.getText().toString().equals("")) {
					nicknameInput.setHintTextColor(Color.RED);
					nicknameInput.setHint(R.string.msg_nickname_needed);
					nicknameInput.requestFocus();
					return;
				}
				// date of birth
				if (birthDateInput.getText().toString().equals("")) {
					birthDateInput.setHintTextColor(Color.RED);
					birthDateInput.setHint(R.string.msg_birthdate_needed);
					birthDateInput.requestFocus();
					return;
				}
				int birthYear;
				try {
					// The field accepts free text, not only list items, so non-numeric input is
					// caught here.
					birthYear = Integer.parseInt(birthDateInput.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(getContext(), R.string.msg_birthdate_needed, Toast.LENGTH_LONG).show();
					return;
				}
				// Only years inside the list pass. With current year Y, Y-18 through Y-90 are
				// accepted, while Y-17 or Y-91 is rejected.
				if (birthYear > Integer.parseInt(years[0])  ||  birthYear < Integer.parseInt(years[years.length-1])) {
					Toast.makeText(getContext(), R.string.msg_birthdate_needed, Toast.LENGTH_LONG).show();
					return;
				}
				// height
				if (heightInput.getText().toString().equals("")) {
					heightInput.setHintTextColor(Color.RED);
					heightInput.setHint(R.string.msg_enter_height);
					heightInput.requestFocus();
					return;
				}
				try {
					// Only whole centimetres parse. A value such as 170.5 throws and gets the same
					// message as 99 or 251.
					int height = Integer.parseInt(heightInput.getText().toString());
					if (height < 100  ||  height > 250) {
						String msg = getResources().getString(R.string.msg_height_between) + " 100 "
								   + getResources().getString(R.string.lb_and) + " 250 "
								   + getResources().getString(R.string.lb_cm);
						Toast.makeText(getContext(),  msg,  Toast.LENGTH_LONG).show();
						heightInput.requestFocus();
						return;
					}
				} catch (NumberFormatException e) {
					String msg = getResources().getString(R.string.msg_height_between) + " 100 "
							   + getResources().getString(R.string.lb_and) + " 250 "
							   + getResources().getString(R.string.lb_cm);
					Toast.makeText(getContext(),  msg,  Toast.LENGTH_LONG).show();
					heightInput.requestFocus();
					return;
				}
				// gender
				if (!maleCheckBox.isChecked()  &&  !femaleCheckBox.isChecked()) {
					Toast.makeText(getContext(), R.string.msg_enter_gender, Toast.LENGTH_LONG).show();
					return;
				}
				// The box listeners allow at most one ticked box, so after the check above exactly
				// one is on: male gives 1, female gives 0.
				int gender = 1;
				if (!maleCheckBox.isChecked())
					gender = 0;

				Database db = new Database(v.getContext());
				db.openWritableDatabase();
				// insert user in database
				String nickname = nicknameInput.getText().toString();
				// Only a year is entered, so a year Y is stored as the text 01/01/Y.
				String birthday = "01/01/" + birthDateInput.getText().toString();
				float height = Float.parseFloat(heightInput.getText().toString());
				ContentValues values = new ContentValues();
				if (nickname != null)
					values.put("us_nickname", nickname);
				values.put("us_birthday", birthday);
				values.put("us_gender", gender);
				values.put("us_height", height);
				// The US locale keeps the digits and format of the stored text independent of the
				// device language.
				values.put("us_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				values.put("us_status", 1);
				// SQLiteDatabase.insert returns -1 on failure, which reaches the listener as
				// false. The helper is closed here because this handler opened the database.
				long id = db.db.insert("t_users", null, values);
				db.helper.close();
				// callback to the owner
				listener.onUserCreated(id < 0  ?  false  :  true);
				dismiss();
			}
		});

		nicknameInput.requestFocus();
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			if (dialog.getWindow() != null) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}

		if (maleCheckBox != null) {
			// Ticking one box unticks the other, while unticking does nothing. Both can therefore
			// be off, and the create handler then asks for a gender.
			maleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						femaleCheckBox.setChecked(false);
					}
				}
			});
		}

		if (femaleCheckBox != null) {
			femaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						maleCheckBox.setChecked(false);
					}
				}
			});
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireContext(), getTheme());
		if (dialog.getWindow() != null) {
			// requestFeature must run before the dialog gets its content, so the title is removed
			// on the fresh dialog before the inflated view is attached.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// callback to the owner
		try {
			// onAttach runs before onViewCreated, so listener is set before the create button
			// exists. A host without the interface fails at once with a clearer message.
			listener = (UserCreationListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement UserCreationListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_creation, container, false);
    }
}
