package com.transsion.tpen.data

/**
 * Declares an empty class with no members, state or behavior.
 */
class DataManager
