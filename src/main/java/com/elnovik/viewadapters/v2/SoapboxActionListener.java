/*
 * Callbacks from a Soapbox entry's controls, each carrying the entry acted on; poll presses add
 * the chosen option, and vote presses say whether the vote is an up vote.
 */
package com.elnovik.viewadapters.v2;

import com.elnovik.model.SoapboxEntry;

public interface SoapboxActionListener {
    void onSoapboxEntryPressed(SoapboxEntry entry);

    void onPollOptionPressed(SoapboxEntry entry, String option);

    void onSoapboxEntryVotePressed(SoapboxEntry entry, boolean isUpVote);

    void onSoapboxEntryActionExpand(SoapboxEntry entry);

    void onEntryBlockPressed(SoapboxEntry entry);

    void onEntryDeletePressed(SoapboxEntry entry);

    void onEntryReportPressed(SoapboxEntry entry);

    void onCommentsPressed(SoapboxEntry entry);

    void onEntryEditPressed(SoapboxEntry entry);
}
