// Stand-in for BiometricActivity of the Tauri biometric plugin (no registry serves it). A plain
// stand-in, not the plugin: nothing in the app starts it.
package app.tauri.biometric;

import androidx.appcompat.app.AppCompatActivity;

public class BiometricActivity extends AppCompatActivity {
}
