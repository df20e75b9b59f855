package org.zalrora.app3davatarbody;

import android.os.Bundle;

import b.b.c.j;

/**
 * Shows the reconstruction-process layout only. It has no logic of its own.
 */
public class ReconstructionProcessActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconstruction_process);
    }
}
