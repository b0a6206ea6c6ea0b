package com.privatix.sophy.app.event;

/**
 * MyProgramsFragment posts this every time it receives ProgramsLoadingFinishedEvent.
 */
public class ReloadMainMenuEvent {
    // Send from MyProgramsFragment when programs are loaded completely
}
