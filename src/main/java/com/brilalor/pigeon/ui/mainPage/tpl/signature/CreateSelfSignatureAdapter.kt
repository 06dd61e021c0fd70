/*
 * Declares an empty adapter class that has no members or behavior.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

class CreateSelfSignatureAdapter {
}
