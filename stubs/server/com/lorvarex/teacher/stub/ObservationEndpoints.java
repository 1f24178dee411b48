/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 */
package com.lorvarex.teacher.stub;

public class ObservationEndpoints {

    static void register(SchoolServer server) {
    }
}
