/*
 * Runs a database create or upgrade off the event thread and shows its progress. It first sorts
 * out, from the upgrade flag and the dbinit status, whether to show a message and stop or to go
 * on, asking for a backup confirmation before an upgrade. It then builds the query list for the
 * selected DBMS, opens a non-modal progress dialog with Stop, Close and Details buttons, and
 * executes the queries while the dialog's bar advances. All state is shared through the listener
 * object (the manager window, the buttons, the queries and their results), which the Swing
 * callbacks read after this thread has filled it.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * One instance handles one create or upgrade request; every UI piece it builds is stored on the
 * listener so its callbacks can reach them after run returns.
 */
final class DbCreationThread extends Thread
{
   /**
    * Holds the manager window and the shared slots (buttons, dialogs, queries, executeResults,
    * currentSel) that run and its callbacks read and write.
    */
   final ServerManager.CreateDBListener listener;

   /**
    * True for an upgrade of an existing schema, false for creating a database from the file named
    * in the manager.
    */
   final boolean upgrade;

   /**
    * Current database status, compared only against the SMNaming constants dbCREATENEW, dbUPDATE
    * and dbOK.
    */
   final String dbinit;


   DbCreationThread(final ServerManager.CreateDBListener listener, final boolean upgrade, final String dbinit)
   {
      this.listener=listener;
      this.upgrade= upgrade;
      this.dbinit= dbinit;
   }

   /**
    * Blocks this thread for the whole query run, so it must not be called on the event thread; the
    * progress dialog is shown before the run and the buttons are switched at its end.
    */
   public final void run()
   {
      final String fName= listener.manager.createDatabaseFile.getText();

      // Work goes on in two cases only: a create when the status is dbCREATENEW, or an upgrade
      // when the status is dbUPDATE; every other combination shows a message or returns without
      // one.
      if(upgrade || dbinit.equals(SMNaming.dbCREATENEW))
      {

         // An upgrade with any status but dbUPDATE ends here; a status other than dbCREATENEW or
         // dbOK ends it without any message.
         if(upgrade && !dbinit.equals(SMNaming.dbUPDATE) )
         {
            if(dbinit.equals(SMNaming.dbCREATENEW))
            {
               JOptionPane.showMessageDialog(listener.manager,
                     SMNaming.dbIsNotInitialized,
                     SMNaming.toolsName,
                     JOptionPane.INFORMATION_MESSAGE);

            }
            else if(dbinit.equals(SMNaming.dbOK))
            {
               JOptionPane
                     .showMessageDialog(listener.manager,
                           SMNaming.dbIsUpdated,SMNaming.toolsName,
                           JOptionPane.INFORMATION_MESSAGE);

            }
            return;
         }
      }
      else
      {
         // A create request while the status is not dbCREATENEW only reports that the database is
         // already initialized.
         JOptionPane.showMessageDialog(listener.manager, SMNaming.dbIsInitialized,
               SMNaming.toolsName, JOptionPane.INFORMATION_MESSAGE);

         return;
      }


      // For an upgrade, only a No answer to the backup prompt stops it; for a create, an empty or
      // nonexistent file name returns with no message.
      boolean canupdate= true;
      if(upgrade)
      {
         int val = JOptionPane.showConfirmDialog(listener.manager,
               SMNaming.backupYourData, SMNaming.toolsName,
               JOptionPane.YES_NO_OPTION);

         if (val == JOptionPane.NO_OPTION)
         {
            canupdate = false;
         }
      }
      else if(fName== null || fName.length()<= 0
            || !new File(fName).exists())
      {
         return;
      }

      if(canupdate)
      {
         // These three manager buttons stay disabled until the dialog's Close, window close or
         // Details path enables them again.
         listener.manager.exportDataButton.setEnabled(false);
         listener.manager.upgradeDatabase.setEnabled(false);
         listener.manager.createDatabase.setEnabled(false);

         /* create database */
         listener.close = new JButton(SMNaming.dbCreationCloseButton);
         listener.close.setIcon(new ImageIcon("lib/images/close16x16.gif"));

         listener.detail = new JButton(SMNaming.dbCreationDetailButton);
         listener.detail
               .setIcon(new ImageIcon("lib/images/details16x16.gif"));


         listener.stopDbInit= new JButton(SMNaming.dbCreationStopButton);
         listener.stopDbInit
               .setIcon(new ImageIcon("lib/images/stop16x16.gif"));


         listener.dialogPanel = new JPanel();
         // The loop keeps the last item it saw, so objItem is null only when dbmsList is empty,
         // and that null is then passed on as the sgen name.
         DBMSItem objItem= null;
         Iterator iter= listener.manager.dbmsList.iterator();
         while(iter.hasNext())
         {
            objItem= (DBMSItem)iter.next();
            if(objItem.getName().equals(
                  listener.manager.selectDBMSCombobox.getSelectedItem()))
            { break;
            }
         }

         // An upgrade builds its queries from the sgen name alone; a create also passes the file
         // name checked above.
         listener.queries = upgrade
               ? (ArrayList)listener.manager.db
                     .upgradeDatabase(objItem!= null
                           ? objItem.getSgenName() : null)
               : (ArrayList)listener.manager.db
                     .createDatabase(objItem!= null
                           ? objItem.getSgenName() : null, fName);

         final JProgressBar current =
            new JProgressBar();

         current.setMinimum(0);
         // One step per query, so a list of 12 queries gives a bar from 0 to 12 that
         // executeQueryCollection advances.
         current.setMaximum(listener.queries.size());
         current.setValue(0);
         current.setStringPainted(true);

         listener.manager.createDbDialog =
            new JDialog(listener.manager,
               SMNaming.toolsName, false);
         // The window close box is routed through the listener below so that closing also sets the
         // stop flag and enables the buttons again.
         listener.manager.createDbDialog.setDefaultCloseOperation(
            JDialog.DO_NOTHING_ON_CLOSE);

         listener.manager.createDbDialog.addWindowListener(
            new WindowAdapter()
            {
               public final void windowClosing(WindowEvent e)
               {
                  // Setting the stop flag lets executeQueryCollection end early while the dialog
                  // is torn down.
                  listener.manager.db.setStopQueriesExecuting(true);
                  listener.manager.createDbDialog.setVisible(false);
                  listener.manager.createDbDialog.dispose();

                  listener.manager.exportDataButton.setEnabled(true);
                  listener.manager.upgradeDatabase.setEnabled(true);
                  listener.manager.createDatabase.setEnabled(true);
               }
            });

         Container contPane = listener.manager.createDbDialog
               .getContentPane();

         JPanel buttonPane = new JPanel();

         listener.close.addActionListener(new ActionListener()
         {
            public final void actionPerformed(ActionEvent e)
            {
               // Close is enabled only after a stop or after the run, so it never needs to set the
               // stop flag itself.
               listener.manager.exportDataButton.setEnabled(true);
               listener.manager.upgradeDatabase.setEnabled(true);
               listener.manager.createDatabase.setEnabled(true);

               listener.manager.createDbDialog.setVisible(false);
               listener.manager.createDbDialog.dispose();
            }
         });

         listener.stopDbInit.addActionListener(new ActionListener()
         {
            public final void actionPerformed(ActionEvent e)
            {
               // Close becomes usable at once after a stop; details wait until the query loop has
               // returned its results.
               listener.manager.db.setStopQueriesExecuting(true);
               listener.close.setEnabled(true);
               listener.stopDbInit.setEnabled(false);
            }
         });

         listener.detail.addActionListener(new ActionListener()
         {
            public final void actionPerformed(ActionEvent e)
            {
               // Opening details also ends the progress dialog, so the manager buttons are enabled
               // here as well.
               listener.detail.setEnabled(false);
               listener.manager.exportDataButton.setEnabled(true);
               listener.manager.upgradeDatabase.setEnabled(true);
               listener.manager.createDatabase.setEnabled(true);

               listener.detailsDialog = new JDialog(
                  listener.manager,
                  SMNaming.queryResultWinTitle, false);
               listener.detailsDialog.setResizable(false);

               // Rows follow executeResults, not queries, so after a stop only the queries that
               // got a result are listed, each row i pairing queries.get(i) with its result.
               listener.table = new JTable(new AbstractTableModel()
               {
                  public final Object getValueAt(int row, int col)
                  {
                     if (col == 0)
                     {
                        // Line breaks are removed so each query fits in one table cell; the full
                        // text is shown in viewQuery when a row is selected.
                        return ServerManager.removeSymbol(
                           (String) listener.queries.get(row),'\n');
                     }
                     else
                     {
                        return listener.executeResults.get(row);
                     }
                  }

                  public final int getColumnCount()
                  {
                     return 2;
                  }

                  public final int getRowCount()
                  {
                     return listener.executeResults.size();
                  }

                  public final String getColumnName(int col)
                  {
                     if (col == 0)
                     {
                        return SMNaming.dbCreatianFirstColumnName;
                     }
                     else
                     {
                        return SMNaming.dbCreatianSecondColumnName;
                     }
                  }
               });
               listener.table
                     .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
               listener.table.getSelectionModel().
                  addListSelectionListener(new ListSelectionListener()
               {
                     public final void valueChanged(ListSelectionEvent e)
                     {
                        // Drag events in progress are ignored; only the settled selection loads a
                        // query.
                        if (e.getValueIsAdjusting())
                        {
                           return;
                        }

                        ListSelectionModel lsm = (ListSelectionModel) e
                              .getSource();
                        if (!lsm.isSelectionEmpty())
                        {
                           final int minSelectionIndex = lsm
                                 .getMinSelectionIndex();
                           // currentSel records the newest selection so that older scroll threads
                           // below can see they have been replaced.
                           listener.currentSel = minSelectionIndex;

                           listener.viewQuery.setText("");
                           listener.viewQuery.append((String) listener.queries
                                 .get(minSelectionIndex));

                           if (minSelectionIndex != listener.currentSel)
                           {
                              return;
                           }
                           // Waits about 80 ms in four 20 ms steps, giving up if a newer selection
                           // has changed currentSel, then scrolls the text area back to its
                           // top-left so the start of the query is in view.
                           new Thread()
                           {

                              public final void run()
                              {
                                 try
                                 {
                                    if (minSelectionIndex != listener.currentSel)
                                    {
                                       return;
                                    }
                                    for (int itera = 0; itera < 4; itera++)
                                    {
                                       Thread.sleep(20);
                                       if (minSelectionIndex != listener.currentSel)
                                       {
                                          return;
                                       }
                                    }

                                    listener.viewQuery
                                          .scrollRectToVisible(new Rectangle(0,
                                                0, 1, 1));
                                    listener.viewQuery.repaint();
                                 }
                                 catch (Exception e)
                                 {
                                    e.printStackTrace();
                                 }
                              }
                           }.start();
                        }
                     }
               });
               TableColumn column = null;

               // Column 0 gets 500 pixels for the query text and column 1 gets 60 pixels for the
               // short result.
               for (int itera = 0; itera < 2; itera++)
               {
                  column = listener.table.getColumnModel().getColumn(itera);
                  if (itera == 0)
                  {
                     column.setPreferredWidth(500);
                  }
                  else
                  {
                     column.setPreferredWidth(60);
                  }

               }

               // viewQuery must exist before any row can be selected; this is safe because the
               // table is only shown after this point.
               listener.viewQuery = new JTextArea(5, 20);
               listener.viewQuery.setEditable(false);
               JScrollPane topPane = new JScrollPane(listener.table);
               topPane.setPreferredSize(new Dimension(600, 320));
               listener.sp = new JScrollPane(listener.viewQuery);
               listener.sp.setPreferredSize(new Dimension(240, 100));
               // The progress dialog is replaced by the details dialog rather than kept open
               // beside it.
               listener.manager.createDbDialog.setVisible(false);
               listener.manager.createDbDialog.dispose();

               JPanel viewQuery = new JPanel();
               viewQuery.setLayout(new BorderLayout());

               viewQuery.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

               viewQuery.add(listener.manager.getLabel(SMNaming.queryDetailLabel),
                     BorderLayout.CENTER);
               viewQuery.add(listener.sp, BorderLayout.SOUTH);

               JPanel detailsPane = new JPanel();
               detailsPane.setLayout(new BorderLayout());

               detailsPane.add(topPane, BorderLayout.NORTH);
               detailsPane.add(viewQuery, BorderLayout.CENTER);

               // A result counts as a success only when it equals queryExecOk; failures are the
               // rest, so 10 results with 7 successes report 3 failed.
               int trueval = 0;
               for (Object object : listener.executeResults)
               {
                  if (object.equals(SMNaming.queryExecOk))
                  {
                     trueval++;
                  }
               }
               String str = SMNaming.totalExecQueriesMess
                     + listener.executeResults.size()
                     + SMNaming.okExecQueriesMess + trueval
                     + SMNaming.failedExecQueriesMess
                     + (listener.executeResults.size() - trueval);

               JPanel summaryPane = new JPanel();
               summaryPane.setLayout(new BorderLayout());
               summaryPane.add(listener.manager.getLabel(str), BorderLayout.NORTH);

               JPanel closePane = new JPanel();
               closePane.setLayout(new BorderLayout());

               listener.closeDetail = new JButton(SMNaming.closeDetailsButton);
               listener.closeDetail.setIcon(new ImageIcon(
                     "lib/images/close16x16.gif"));
               listener.closeDetail.addActionListener(new ActionListener()
               {
                  public final void actionPerformed(ActionEvent ev)
                  {
                     listener.detailsDialog.setVisible(false);
                     listener.detailsDialog.dispose();
                  }
               });
               closePane.add(listener.closeDetail, BorderLayout.EAST);
               summaryPane.add(closePane, BorderLayout.SOUTH);
               detailsPane.add(summaryPane, BorderLayout.SOUTH);
               detailsPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
               listener.detailsDialog.getContentPane().add(detailsPane);
               listener.detailsDialog.pack();
               listener.detailsDialog
                     .setLocationRelativeTo(listener.manager);
               listener.detailsDialog.setVisible(true);
            }
         });

         // While the run is going only Stop is usable; Close and Details are enabled when it ends
         // or, for Close, when Stop is pressed.
         buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
         buttonPane.add(listener.stopDbInit);
         listener.stopDbInit.setEnabled(true);

         buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
         buttonPane.add(listener.close);
         listener.close.setEnabled(false);

         buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
         buttonPane.add(listener.detail);
         listener.detail.setEnabled(false);

         // The two spaces give the label a height at pack time so the summary text can be put in
         // later without resizing the dialog.
         final JLabel status = new JLabel("  ");

         listener.dialogPanel.setLayout(new BorderLayout());
         listener.dialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5,
               5, 5));
         listener.dialogPanel.add(current, BorderLayout.NORTH);
         listener.dialogPanel.add(status, BorderLayout.CENTER);
         listener.dialogPanel.add(buttonPane, BorderLayout.SOUTH);

         contPane.add(listener.dialogPanel);

         listener.manager.createDbDialog.pack();
         listener.manager.createDbDialog
               .setLocationRelativeTo(listener.manager);
         // The stop flag is cleared before each run, and before Stop can be pressed, so that a
         // stop from an earlier run does not cancel this one.
         listener.manager.db.setStopQueriesExecuting(false);
         // The dialog is non-modal, so setVisible returns at once and this thread goes on to run
         // the queries while the dialog stays live.
         listener.manager.createDbDialog.setVisible(true);

         // Connection settings are read from the manager fields now, after the dialog is up; the
         // driver name is trimmed and the password char array is turned into a String.
         listener.executeResults = (ArrayList) listener.manager.db.executeQueryCollection(
            listener.queries, current,
            (String) listener.manager.encodingCombo.getSelectedItem(),
            listener.manager.databaseUrl.getText(),
            listener.manager.jdbcDriver.getSelectedItem().toString().trim(),
            listener.manager.databaseLogin.getText(), new String(
                  listener.manager.databasePassword.getPassword()));

         int trueval = 0;

         for (Object object : listener.executeResults)
         {
            if (object.equals(SMNaming.queryExecOk))
            {
               trueval++;
            }
         }
         // For 10 results with 7 successes the text joins the SMNaming messages with the numbers
         // 10, 7 and 3.
         String str = SMNaming.totalExecQueriesMess + listener.executeResults.size()
               + SMNaming.okExecQueriesMess + trueval
               + SMNaming.failedExecQueriesMess
               + (listener.executeResults.size() - trueval);
         status.setText(str);
         status.repaint();
         // The same summary goes to the shared log as well as the dialog's status label.
         ServerManager.log.println(str);
         // Stop is turned off and Close and Details are turned on; Details now reads the finished
         // executeResults list.
         listener.stopDbInit.setEnabled(false);
         listener.close.setEnabled(true);
         listener.detail.setEnabled(true);
      }
   }
}
