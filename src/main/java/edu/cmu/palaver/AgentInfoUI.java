/*
 * Shows one AgentInfo as a row of three fixed-width labels (name, role, status) on a panel whose
 * background reflects the connection. The constructor fills the labels once initComponents has
 * created them. UpdateStatus writes the new status into the same AgentInfo and then refreshes the
 * status label and background, so panel and data stay in step. The accessors read through to the
 * wrapped AgentInfo.
 */
package edu.cmu.palaver;

import java.awt.Color;
import java.awt.Dimension;

public class AgentInfoUI extends javax.swing.JPanel
{

    /**
     * This object is shared with the caller, and UpdateStatus changes it in place, so every holder
     * of this AgentInfo sees the new status.
     */
    private AgentInfo _ai;
    private javax.swing.JLabel stName;
    private javax.swing.JLabel stRole;
    private javax.swing.JLabel stStatus;

    /** Creates new form AgentInfoUI */
    public AgentInfoUI(AgentInfo ai)
    {
        // Must run first, because the labels are null until initComponents creates them.
        initComponents();
        _ai = ai;
        stName.setText(ai.AgentName());
        stRole.setText(ai.AgentRole());
        // Only "y" in any case counts as online. "Y" gives "Online" on green, while "n", an empty
        // string or anything else gives "N/A" on light grey. A null status throws here.
        stStatus.setText(ai.ConnectedStatus().equalsIgnoreCase("y") ? "Online" : "N/A");
        if (ai.ConnectedStatus().equalsIgnoreCase("y"))
        {
            this.setBackground(new Color(100,255,100)); // Green background.
        }
        else
        {
            this.setBackground(new Color(230,230,230));
        }
    }
    public AgentInfo getAgentInfo()
    {
        return _ai;
    }
    public String AgentKey()
    {
        return _ai.AgentKey();
    }
    public String AgentName()
    {
        return _ai.AgentName();
    }
    public String AgentRole()
    {
        return _ai.AgentRole();
    }
    public String ConnectedStatus()
    {
        return _ai.ConnectedStatus();
    }
    /**
     * The shared AgentInfo is updated before the display, using the same "y" rule as the
     * constructor. connectedYN must not be null, since equalsIgnoreCase is called on it.
     */
    public void UpdateStatus(String connectedYN)
    {
        _ai.SetStatus(connectedYN);
        stStatus.setText(connectedYN.equalsIgnoreCase("y") ? "Online" : "N/A");
        if (connectedYN.equalsIgnoreCase("y"))
        {
            this.setBackground(new Color(100,255,100)); // Green background.
        }
        else
        {
            this.setBackground(new Color(230,230,230));
        }
    }

    private void initComponents()
    {
        stName = new javax.swing.JLabel();
        stRole = new javax.swing.JLabel();
        stStatus = new javax.swing.JLabel();

        // Starts in the offline grey, the same colour the constructor picks when the status is not
        // "y".
        setBackground(new Color(230,230,230));
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        stName.setText("Name");
        stName.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 1));
        stName.setMaximumSize(new Dimension(140, 20));
        stName.setMinimumSize(new Dimension(140, 20));
        stName.setPreferredSize(new Dimension(140, 20));

        stRole.setText("Role");
        stRole.setMaximumSize(new Dimension(150, 20));
        stRole.setMinimumSize(new Dimension(150, 20));
        stRole.setPreferredSize(new Dimension(150, 20));

        stStatus.setText("Status");
        stStatus.setMaximumSize(new Dimension(50, 20));
        stStatus.setMinimumSize(new Dimension(50, 20));
        stStatus.setPreferredSize(new Dimension(50, 20));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Lays the labels left to right with related-gap spacing. The status label gets 108 as its
        // size in the group, and the trailing gap of 168 can grow without limit to absorb extra
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(stName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(stRole, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(stStatus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 108, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(168, Short.MAX_VALUE))
        );
        // All three labels share one baseline so their text lines up.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(stName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(stRole, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(stStatus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
    }
}
