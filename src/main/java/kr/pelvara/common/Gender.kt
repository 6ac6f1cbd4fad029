/*
 * The genders a user can have, with UNKNOWN beside FEMALE and MALE.
 */
package kr.pelvara.common

enum class Gender { FEMALE, MALE, UNKNOWN }
