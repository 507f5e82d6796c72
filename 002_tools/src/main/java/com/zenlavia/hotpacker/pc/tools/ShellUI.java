/*
 * Builds a Swing form that edits a packer configuration and drives packing and upload from it. The
 * constructor lays out the widgets, then fills them from the config file named
 * HotpackerTool.USER_PACK_CONFIG_NAME in the MainDemo.getPath() directory, and wires one listener
 * per button. The pack button checks every field, writes the values into the first task and the
 * signing section of the chosen config, saves it, and opens a ShowInfo window listing the entries.
 * The upload button collects the files under the output folder's SIGN_RELEASE_PATH subfolder and
 * hands them, with a fresh read of the config, to GroovyIn.uploadFiles. The static frame set by
 * main and the static ShowInfo.configpath are the state shared with the rest of the program.
 */
package com.zenlavia.hotpacker.pc.tools;

import com.zenlavia.hotpacker.pc.tools.config.ConfigManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import groovy.json.internal.LazyMap;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Holds the form's widgets; each text field maps to one key of the config: input_path and
 * output_path of the first task, and storeFile, keyAlias and keyPassword of the signing section.
 */
public class ShellUI {
    public JTextField tf_apkpath;
    /**
     * Output directory; besides being saved as output_path, it is the base of the folder the
     * upload button reads from.
     */
    private JTextField tf_output;
    private JButton bt_apkpath;
    private JButton bt_outputpath;
    private JPanel jpanel1;
    private JTextField tf_keyalies;
    private JTextField tf_keystore;
    private JTextField tf_keypassword;
    private JButton bt_keystore;
    private JButton 开始打包Button;
    private JButton 上传Button;
    /**
     * Path of the config file that pack reads and rewrites and that upload reads.
     */
    private JTextField tf_config;
    private JButton bt_config;
    /**
     * Assigned only in main, before the form is built; the pack handler reads its bounds to place
     * the ShowInfo window, so main must have run before that button is used.
     */
    private static JFrame frame;

    public ShellUI() {
        // Must run first: it creates every field and button that the prefill and the listener
        // registrations below use.
        $$$setupUI$$$();
        File file = new File(MainDemo.getPath());
        try {
            // A missing file lands in the catch below, so the form just opens with empty fields.
            LazyMap packConfig = (LazyMap) ConfigManager.readPackerConfig(file.getAbsolutePath() + File.separator + HotpackerTool.USER_PACK_CONFIG_NAME);
            if (packConfig != null) {
                ArrayList taskList = (ArrayList) packConfig.get("tasks");
                // Only the first entry of "tasks" is shown or edited, so the list must have at
                // least one element; later tasks are left alone.
                LazyMap packeTask=(LazyMap)taskList.get(0);
                if (packeTask != null) {
                    tf_apkpath.setText(packeTask.get("input_path").toString());
                    tf_output.setText(packeTask.get("output_path").toString());
                }
                LazyMap sign = (LazyMap) packConfig.get("signing");
                if (sign != null) {
                    tf_keystore.setText(sign.get("storeFile").toString());
                    tf_keypassword.setText(sign.get("keyPassword").toString());
                    tf_keyalies.setText(sign.get("keyAlias").toString());
                }

                // Set only when the file parsed, so an empty config field means nothing was loaded
                // at start.
                tf_config.setText(file.getAbsolutePath() + File.separator + HotpackerTool.USER_PACK_CONFIG_NAME);
            }
        } catch (FileNotFoundException e) {
            // Only the stack trace is printed; the user can still browse to a config with
            // bt_config.
            e.printStackTrace();
        }
        bt_apkpath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A cancelled chooser gives "", which leaves the current text in place.
                String filepath = getFileSelect(JFileChooser.DIRECTORIES_ONLY, "请选择输入路径");
                if (!filepath.isEmpty()) tf_apkpath.setText(filepath);
            }
        });
        // Validates the form, saves it into the config, then shows a summary of what will be
        // packed.
        开始打包Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Stays null unless the read at the end of the try succeeds; the check after the
                // try relies on that.
                LazyMap packeConfig = null;
                // Backslashes in the paths become forward slashes; alias and password are kept as typed.
                String configpath = tf_config.getText() == null ? null : tf_config.getText().replace("\\", "/");
                String apkpath = tf_apkpath.getText() == null ? null : tf_apkpath.getText().replace("\\", "/");
                String releasePath = tf_output.getText() == null ? null : tf_output.getText().replace("\\", "/");
                String keystorepath = tf_keystore.getText() == null ? null : tf_keystore.getText().replace("\\", "/");
                String keyalies = tf_keyalies.getText() == null ? null : tf_keyalies.getText();
                String keyPassword = tf_keypassword.getText() == null ? null : tf_keypassword.getText();
                try {

                    // The checks run in field order: config, input, output, keystore, alias,
                    // password. The first empty one shows its message and returns before any file
                    // is read or written.
                    if (configpath == null || configpath.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "配置文件路径不能为空");
                        return;
                    }
                    if (apkpath == null || apkpath.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "打包apk路径不能为空");
                        return;
                    }
                    if (releasePath == null || releasePath.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "输出目录不能为空");
                        return;
                    }
                    if (keystorepath == null || keystorepath.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "keystore 不能为空");
                        return;
                    }
                    if (keyalies == null || keyalies.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "keyalies 不能为空");
                        return;
                    }
                    if (keyPassword == null || keyPassword.equals("")) {
                        JOptionPane.showMessageDialog(new JLabel(), "keyPassword 不能为空");
                        return;
                    }
                    // Reads from the field's raw text, not from the slash-converted configpath.
                    packeConfig = (LazyMap) ConfigManager.readPackerConfig(tf_config.getText());
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    // After this dialog, control falls through to the null check below, which
                    // shows the same message again and returns.
                    JOptionPane.showMessageDialog(new JLabel(), "读取配置出错");
                }
                if (packeConfig == null) {
                    JOptionPane.showMessageDialog(new JLabel(), "读取配置出错");
                    return;
                }
                //修改配置文件
                ArrayList taskList = (ArrayList) packeConfig.get("tasks");
                LazyMap packeTask=(LazyMap)taskList.get(0);
                // Writes the slash-converted paths, so a field holding C:\apk\in is saved as
                // C:/apk/in.
                packeTask.put("input_path", apkpath);
                packeTask.put("output_path", releasePath);
                // The config must contain a "signing" map as well as a non-empty "tasks" list,
                // because both are updated without a null check.
                LazyMap sign = (LazyMap) packeConfig.get("signing");
                sign.put("storeFile", keystorepath);
                sign.put("keyPassword", keyPassword);
                sign.put("keyAlias", keyalies);
                // The edited config goes back to disk before the summary window opens, so the new
                // values stay saved whatever the user does next.
                ConfigManager.writePackerConfig(tf_config.getText(), packeConfig);

                ShowInfo showInfo = new ShowInfo();
                // The summary opens at the main frame's top-left corner with a fixed 400 by 400
                // size.
                showInfo.setBounds(frame.getBounds().x, frame.getBounds().y, 400, 400);
                showInfo.ta_showinfo.append("你将打包如下apk：\n");
                // The cast means getShowInfo must return a HashMap with String keys and values for
                // this loop to run.
                HashMap<String,String> infos= (HashMap<String, String>) ConfigManager.getShowInfo(packeConfig);
                // Lists one line per entry as key then channel, in task order.
                for(Map.Entry entry: infos.entrySet()){
                    showInfo.ta_showinfo.append(entry.getKey().toString()+"  channel:"+entry.getValue()+"\n");
                }
                // Set on the class before the window becomes visible, so ShowInfo sees the same
                // slash-converted path that this handler used.
                ShowInfo.configpath = configpath;
                showInfo.setVisible(true);

            }
        });
        bt_outputpath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Chooses a directory; cancelling keeps the current output path.
                String filepath = getFileSelect(JFileChooser.DIRECTORIES_ONLY, "请选择输出路径");
                if (!filepath.isEmpty()) tf_output.setText(filepath);
            }
        });
        bt_config.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Files only here, since the field expects the config file itself rather than its
                // folder.
                String filepath = getFileSelect(JFileChooser.FILES_ONLY, "请选择打包配置文件");
                if (!filepath.isEmpty()) tf_config.setText(filepath);
            }
        });
        bt_keystore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Chooses the keystore file; an empty result leaves the field unchanged.
                String filepath = getFileSelect(JFileChooser.FILES_ONLY, "请选择keystore文件");
                if (!filepath.isEmpty()) tf_keystore.setText(filepath);
            }
        });
        // Uploads whatever the last packing left in the release subfolder of the current output
        // path.
        上传Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new GroovyIn is created on each click, so no upload state carries over between
                // clicks.
                GroovyIn groovyIn = new GroovyIn();

                ArrayList<File> files = new ArrayList<File>();
                // Without an output/SIGN_RELEASE_PATH directory (nothing packed yet) File.listFiles
                // returns null and nothing is uploaded. Every entry, including subfolders, is added.
                File ff[] = new File(tf_output.getText() + File.separator + HotpackerTool.SIGN_RELEASE_PATH).listFiles();
                if (ff == null) {
                    JOptionPane.showMessageDialog(new JLabel(), "没有可上传的文件，请先打包");
                    return;
                }

                // Copies the array into the list form that uploadFiles takes.
                for (File f : ff) {
                    files.add(f);
                }
                LazyMap packConfig = null;
                try {
                    // The config is read again from the field's current text, not taken from the
                    // last pack click. If the read fails, uploadFiles is skipped and an error
                    // dialog is shown.
                    packConfig = (LazyMap) ConfigManager.readPackerConfig(tf_config.getText());
                    groovyIn.uploadFiles(files, packConfig);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(new JLabel(), "读取配置出错");
                }

            }
        });
    }

    /**
     * Returns "" when nothing is selected; the callers then leave their field as it was.
     */
    private String getFileSelect(int selectMode, String title) {
        // A new chooser is created on every call, so earlier choices and directories are not kept
        // between dialogs.
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode(selectMode);
        // The return value of showDialog is not checked; the result is judged only by
        // getSelectedFile below.
        jFileChooser.showDialog(new JLabel(), title);
        if (jFileChooser.getSelectedFile() == null) {
            return "";
        }
        // Absolute path, so a relative selection is turned into a full path before it reaches the
        // form.
        return jFileChooser.getSelectedFile().getAbsolutePath();
    }


    /**
     * Creates the shared frame before building the form, which the pack handler later depends on.
     */
    public static void main(String[] args) {
        frame = new JFrame("ShellUI");
        frame.setContentPane(new ShellUI().jpanel1);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        // Runs after pack(), so the fixed 500 by 500 size at (250, 100) replaces the packed size.
        frame.setBounds(250, 100, 500, 500);
    }


    /**
     * Lays out an 8 by 4 grid: column 0 holds labels, columns 1 and 2 hold the text fields, and
     * column 3 holds the browse buttons. Rows 0 to 5 are input path, output path, config,
     * keystore, alias and password, and only the first four have a browse button. Row 6 is a
     * spacer, and row 7 holds the pack and upload buttons.
     */
    private void $$$setupUI$$$() {
        jpanel1 = new JPanel();
        // A 10 pixel inset on every side; the two -1 values keep the layout's default horizontal
        // and vertical gaps.
        jpanel1.setLayout(new GridLayoutManager(8, 4, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        // The spacer spans columns 1 and 2 with a 300 pixel minimum width, which keeps the middle
        // of the form at least that wide.
        jpanel1.add(spacer1, new GridConstraints(6, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, new Dimension(300, -1), null, null, 0, false));
        开始打包Button = new JButton();
        开始打包Button.setText("开始打包");
        jpanel1.add(开始打包Button, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        上传Button = new JButton();
        上传Button.setText("上传");
        jpanel1.add(上传Button, new GridConstraints(7, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("key 别名");
        jpanel1.add(label1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("keystore 密码");
        jpanel1.add(label2, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tf_keyalies = new JTextField();
        // Each text field spans two columns, grows horizontally and asks for a preferred size of
        // 300 by 40.
        jpanel1.add(tf_keyalies, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        tf_keypassword = new JTextField();
        jpanel1.add(tf_keypassword, new GridConstraints(5, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        bt_keystore = new JButton();
        bt_keystore.setText("浏览");
        jpanel1.add(bt_keystore, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tf_apkpath = new JTextField();
        tf_apkpath.setText("");
        jpanel1.add(tf_apkpath, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        final JLabel label3 = new JLabel();
        label3.setText("需打包 apk 路径");
        // Only this label sets a minimum size, 40 by 20; the other labels take their natural size.
        jpanel1.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(40, 20), null, null, 0, false));
        bt_apkpath = new JButton();
        bt_apkpath.setText("浏览");
        jpanel1.add(bt_apkpath, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tf_output = new JTextField();
        jpanel1.add(tf_output, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        final JLabel label4 = new JLabel();
        label4.setText("打包输出路径");
        jpanel1.add(label4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        bt_outputpath = new JButton();
        bt_outputpath.setText("浏览");
        jpanel1.add(bt_outputpath, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label5 = new JLabel();
        label5.setText("keystore 路径");
        jpanel1.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tf_keystore = new JTextField();
        jpanel1.add(tf_keystore, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        final JLabel label6 = new JLabel();
        label6.setText("配置路径");
        jpanel1.add(label6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tf_config = new JTextField();
        jpanel1.add(tf_config, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, 40), null, 0, false));
        bt_config = new JButton();
        bt_config.setText("浏览");
        jpanel1.add(bt_config, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel that main puts into the frame.
        return jpanel1;
    }
}
