/*
 * Tests the pets screen as Ana, who starts with one pet. The register flow checks name and
 * species, requires a drawn signature, and shows the new pet in the list. The edit flow loads a
 * pet, keeps Save disabled until the name is a real change, reports failed updates, saves, and
 * finally deletes. The view models are taken from the activity's own ViewModelProvider so the test
 * observes the same instances the screen uses. Each step waits on recorded UI states or on the
 * list contents before asserting, and results are checked in the stub backend.
 */
package com.garberen.android.ui.pets;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.model.PetUpdate;
import com.garberen.android.ui.pets.edit.EditPetUiState;
import com.garberen.android.ui.pets.edit.EditPetViewModel;
import com.garberen.android.ui.pets.register.RegisterPetUiState;
import com.garberen.android.ui.pets.register.RegisterPetViewModel;
import com.garberen.pollackshorescontainer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetsActivityTest extends BackendTest {
    private PetsActivity activity;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        StubSession.signIn(backend, "token-ana");
        activity = Robolectric.buildActivity(PetsActivity.class).setup().get();
        list = activity.findViewById(R.id.petsList);
        // The tests rely on exactly one pet row being present before they start.
        waitFor(() -> list.getChildCount() == 1);
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void click(int button) {
        activity.findViewById(button).performClick();
    }

    /** Draws a stroke on the signature pad. */
    private void draw() {
        View pad = activity.findViewById(R.id.signatureView);
        // A down event at (5, 5) followed by a move to (25, 9) leaves a stroke on the pad, which
        // signing requires.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 25, 9, 0));
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.petsMessage)).getText().toString();
    }

    @Test
    public void registerAPetWithASignature() throws Exception {
        List<RegisterPetUiState> states = new ArrayList<>();
        // get by class on the activity's provider returns the same RegisterPetViewModel instance
        // the screen uses, so its states can be recorded here.
        new ViewModelProvider(activity).get(RegisterPetViewModel.class).getUiState().observeForever(states::add);

        click(R.id.registerPetButton);
        // Only the species is given, so signing fails with the missing-name message even though a
        // signature was drawn.
        type(R.id.petSpecies, "Cat");
        click(R.id.petNextButton);
        draw();
        click(R.id.petSignButton);
        waitFor(() -> states.get(states.size() - 1) instanceof RegisterPetUiState.Failed);
        assertEquals("Please give the pet's name and species.", message());

        type(R.id.petName, "Mochi");
        click(R.id.petNextButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signatureView).getVisibility());
        // Tapping Sign with nothing drawn on the pad must add no state at all.
        int before = states.size();
        click(R.id.petSignButton);
        assertEquals(before, states.size());
        draw();
        click(R.id.petSignButton);
        // After a valid signature the list grows to two rows, and the new pet is the second row.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(states.indexOf(RegisterPetUiState.Signing.INSTANCE) < states.indexOf(RegisterPetUiState.Registered.INSTANCE));
        assertEquals("Mochi", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Cat", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
        // The backend stores the new pet as pet-1, with its signature as a PNG data URL.
        assertTrue(backend.find("pets", "pet-1").getString("signature").startsWith("data:image/png;base64,"));
    }

    @Test
    public void editAPetThroughTheRules() throws Exception {
        list.getChildAt(0).performClick();
        // Under the key "edit-1" the provider returns the instance already stored for this
        // activity under that key, if there is one.
        EditPetViewModel viewModel = new ViewModelProvider(activity).get("edit-1", EditPetViewModel.class);
        List<EditPetUiState> states = new ArrayList<>();
        viewModel.getUiState().observeForever(states::add);
        waitFor(() -> states.get(states.size() - 1) instanceof EditPetUiState.PetLoaded);
        // observeForever delivers the current value at once, so Loading is the first state
        // recorded.
        assertEquals(EditPetUiState.Loading.INSTANCE, states.get(0));
        assertEquals("Biscuit", ((EditText) activity.findViewById(R.id.petName)).getText().toString());
        View save = activity.findViewById(R.id.petSaveButton);
        // Save stays disabled while the name is unchanged and also when it is blank.
        assertFalse(save.isEnabled());
        type(R.id.petName, " ");
        assertFalse(save.isEnabled());

        // Calling updatePet directly gets past the disabled button, so the view model's own check
        // gives UpdateFailed.
        viewModel.updatePet(new PetUpdate("", "Dog", null));
        waitFor(() -> states.get(states.size() - 1) instanceof EditPetUiState.UpdateFailed);
        assertEquals("Please give the pet's name and species.", message());

        type(R.id.petName, "Biscuit II");
        // A real name change enables Save, and saving writes the new name to pet-biscuit.
        assertTrue(save.isEnabled());
        click(R.id.petSaveButton);
        waitFor(() -> states.contains(EditPetUiState.PetUpdated.INSTANCE));
        assertEquals("Biscuit II", backend.find("pets", "pet-biscuit").getString("name"));

        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The second edit uses the key "edit-2" and its own state list, so states from the first
        // edit are not counted.
        EditPetViewModel second = new ViewModelProvider(activity).get("edit-2", EditPetViewModel.class);
        List<EditPetUiState> after = new ArrayList<>();
        second.getUiState().observeForever(after::add);
        waitFor(() -> after.get(after.size() - 1) instanceof EditPetUiState.PetLoaded);
        click(R.id.petDeleteButton);
        waitFor(() -> after.contains(EditPetUiState.PetDeleted.INSTANCE));
        // Deleting removes the record, and the screen then shows the no-pets message.
        assertNull(backend.find("pets", "pet-biscuit"));
        waitFor(() -> message().equals(activity.getString(R.string.pets_none)));
    }
}
