/*
 * Stand-in for the legacy thaumcraft.common.lib.research.ResearchNoteData (not the real class):
 * the contents of a research note, read from its stack by ResearchManager.getData. hexEntries
 * maps "q:r" hex coordinates to their entries.
 */
package thaumcraft.common.lib.research;

import java.util.HashMap;

public class ResearchNoteData {
    public String key;
    public boolean complete;
    public HashMap<String, ResearchManager.HexEntry> hexEntries = new HashMap<>();
}
