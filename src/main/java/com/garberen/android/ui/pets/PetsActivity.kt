/*
 * Runs the pets screen as one layout that switches between a list and a form. The list comes from
 * the repository. The form either registers a pet in two steps, details and then a signature,
 * through the register view model, or edits one pet through an edit view model created for each
 * pet opened. showList and showForm reset the visibility and drop or create view models, so every
 * change of mode goes through them.
 */
package com.garberen.android.ui.pets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.model.Pet
import com.garberen.android.model.PetRegistration
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.edit.EditPetUiState
import com.garberen.android.ui.pets.edit.EditPetViewModel
import com.garberen.android.ui.pets.edit.EditPetViewModelFactory
import com.garberen.android.ui.pets.register.RegisterPetUiState
import com.garberen.android.ui.pets.register.RegisterPetViewModel
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_pets.*

/**
 * The resident's pets: the list, registering a new pet with a signature, and editing one.
 */
class PetsActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PetsActivity::class.java)
    }

    override val screenName get() = "Pets"

    // The same repository feeds the list and every edit view model.
    private val petsRepository by lazy { PetsRepository() }
    private val registerViewModel by lazy { ViewModelProvider(this).get(RegisterPetViewModel::class.java) }
    // Non-null only while the form is editing a pet.
    private var editViewModel: EditPetViewModel? = null
    // Counts edits to give each opened pet a fresh view-model key, such as "edit-1" and then
    // "edit-2", so a cached view model for an earlier pet is not reused.
    private var edits = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pets)
        title = getString(R.string.title_activity_pets)
        registerPetButton.setOnClickListener { showForm(null) }
        // Stores the details, with a blank breed as null, and replaces Next with the signature pad
        // and the Sign button.
        petNextButton.setOnClickListener {
            registerViewModel.setRegistration(PetRegistration(text(petName), text(petSpecies), text(petBreed).ifEmpty { null }))
            signatureView.clear()
            signatureView.visibility = View.VISIBLE
            petNextButton.visibility = View.GONE
            petSignButton.visibility = View.VISIBLE
        }
        // An empty signature is ignored.
        petSignButton.setOnClickListener { if (!signatureView.isEmpty) registerViewModel.sign(signatureView.toBitmap()) }
        petSaveButton.setOnClickListener { editViewModel?.updatePet(petUpdate()) }
        petDeleteButton.setOnClickListener { editViewModel?.deletePet() }
        // Save is enabled only when the edit view model accepts the current fields, and with no
        // edit view model it stays off.
        val gate = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                petSaveButton.isEnabled = editViewModel?.canApplyUpdate(petUpdate()) == true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        listOf(petName, petSpecies, petBreed).forEach { it.addTextChangedListener(gate) }
        // On failure the form returns to the details step, so Next must store the details again
        // before signing.
        registerViewModel.getUiState().observe(this, Observer { state ->
            petsProgress.visibility = if (state == RegisterPetUiState.Signing) View.VISIBLE else View.GONE
            when (state) {
                RegisterPetUiState.Registered -> showList()
                is RegisterPetUiState.Failed -> {
                    showMessage(state.message)
                    signatureView.visibility = View.GONE
                    petSignButton.visibility = View.GONE
                    petNextButton.visibility = View.VISIBLE
                }
                else -> Unit
            }
        })
        showList()
    }

    override fun onBackPressed() {
        // Back from the form returns to the list instead of leaving the screen.
        if (petForm.visibility == View.VISIBLE) showList() else super.onBackPressed()
    }

    private fun text(field: TextView) = field.text.toString().trim()

    private fun petUpdate() = PetUpdate(text(petName), text(petSpecies), text(petBreed).ifEmpty { null })

    private fun showMessage(message: String?) {
        petsMessage.text = message ?: getString(R.string.pets_request_failed)
    }

    private fun showList() {
        // Stops the old edit view model's states from reaching render after the form closes.
        editViewModel?.getUiState()?.removeObservers(this)
        editViewModel = null
        registerViewModel.reset()
        petForm.visibility = View.GONE
        registerPetButton.visibility = View.VISIBLE
        petsMessage.text = null
        // The rows are rebuilt on each emission: an error shows its message, an empty list shows a
        // notice, and otherwise each pet gets one row.
        petsRepository.getPets().observe(this, Observer { resource ->
            petsProgress.visibility = if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
            petsList.removeAllViews()
            when {
                resource.status == Resource.Status.ERROR -> showMessage(resource.message)
                resource.data?.isEmpty() == true -> petsMessage.setText(R.string.pets_none)
                else -> resource.data?.forEach { addRow(it) }
            }
        })
    }

    private fun addRow(pet: Pet) {
        val row = layoutInflater.inflate(android.R.layout.simple_list_item_2, petsList, false)
        row.findViewById<TextView>(android.R.id.text1).text = pet.name
        // A missing species or breed is dropped, giving for example "Dog · Beagle" or just "Cat".
        row.findViewById<TextView>(android.R.id.text2).text = listOfNotNull(pet.species, pet.breed).joinToString(" · ")
        row.setOnClickListener { showForm(pet.id) }
        petsList.addView(row)
    }

    /** The form, empty to register a pet, or for editing the pet with this id. */
    private fun showForm(petId: String?) {
        // The form takes the list's place, so its rows are removed.
        petsList.removeAllViews()
        petsMessage.text = null
        registerPetButton.visibility = View.GONE
        petForm.visibility = View.VISIBLE
        signatureView.visibility = View.GONE
        petSignButton.visibility = View.GONE
        // Next shows only for a new pet, while Save and Delete show only when editing.
        petNextButton.visibility = if (petId == null) View.VISIBLE else View.GONE
        petSaveButton.visibility = if (petId == null) View.GONE else View.VISIBLE
        petDeleteButton.visibility = petSaveButton.visibility
        listOf(petName, petSpecies, petBreed).forEach { it.text = null }
        if (petId == null) return
        // Save stays off until the loaded fields are edited into an update the view model accepts.
        petSaveButton.isEnabled = false
        val viewModel = ViewModelProvider(this, EditPetViewModelFactory(petId, petsRepository))
            .get("edit-${++edits}", EditPetViewModel::class.java)
        editViewModel = viewModel
        viewModel.getUiState().observe(this, Observer { state -> render(state) })
    }

    private fun render(state: EditPetUiState) {
        petsProgress.visibility = when (state) {
            // Progress shows while the pet is loading, updating or being deleted.
            EditPetUiState.Loading, EditPetUiState.UpdatePetInProgress, EditPetUiState.DeletePetInProgress -> View.VISIBLE
            else -> View.GONE
        }
        when (state) {
            is EditPetUiState.PetLoaded -> {
                // Setting the loaded text fires the gate watcher, so Save is checked again against
                // the loaded values.
                petName.setText(state.pet.name)
                petSpecies.setText(state.pet.species)
                petBreed.setText(state.pet.breed)
            }
            // A finished update or delete returns to the list, which also drops this view model.
            EditPetUiState.PetUpdated, EditPetUiState.PetDeleted -> showList()
            is EditPetUiState.LoadFailed -> showMessage(state.message)
            is EditPetUiState.UpdateFailed -> showMessage(state.message)
            is EditPetUiState.DeleteFailed -> showMessage(state.message)
            else -> Unit
        }
    }
}
