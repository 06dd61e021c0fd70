/*
 * Builds UserAuthViewModel with the given repository for ViewModelProvider.
 */
package com.brilalor.pigeon.network.vm.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.network.repository.UserAuthRepository
import com.brilalor.pigeon.network.vm.UserAuthViewModel

class UserAuthViewModelFactory(private val repository: UserAuthRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked; a UserAuthViewModel comes back whatever class is asked for.
        return UserAuthViewModel(repository) as T
    }
}
