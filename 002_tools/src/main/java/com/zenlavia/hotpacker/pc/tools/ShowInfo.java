package com.zenlavia.hotpacker.pc.tools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lists the apks about to be packed; confirm packs the config at configpath.
 */
public class ShowInfo extends JDialog {
    public static String configpath;
    public JTextArea ta_showinfo = new JTextArea();
    private JButton bt_ok = new JButton("确定");
    private JButton bt_cancel = new JButton("取消");

    public ShowInfo() {
        setTitle("打包信息");
        setModal(true);
        ta_showinfo.setEditable(false);
        JPanel buttons = new JPanel();
        buttons.add(bt_ok);
        buttons.add(bt_cancel);
        getContentPane().add(new JScrollPane(ta_showinfo), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        bt_ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    List<File> files = HotpackerTool.pack(configpath);
                    ta_showinfo.append("打包完成：\n");
                    for (File file : files) {
                        ta_showinfo.append(file.getAbsolutePath() + "\n");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ShowInfo.this, "打包出错：" + ex.getMessage());
                }
            }
        });
        bt_cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }
}
