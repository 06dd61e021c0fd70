package com.brilalor.pigeon.model

/**
 *
 * Base class for models.
 *
 */
abstract class Model
