/*
 * Declares an empty class in the course activity package with no members or behaviour.
 */
package com.calsavex.children.activity.curriculum;

public class CurriculumRecordActivity {
}
