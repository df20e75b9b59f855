/*
 * Shows the reconstruction process layout and nothing more; it has no input handling, logic or
 * state of its own.
 */
package org.zalrora.app3davatarbody;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReconstructionProcessActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconstruction_process);
    }
}
