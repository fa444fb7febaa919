package com.talrilix.kuaikao.model;

import java.io.Serializable;

/**
 * A course as CourseActivity lists it; nothing reads its fields yet.
 */
public class Courses implements Serializable {
}
