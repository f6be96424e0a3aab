/*
 * Browses external storage, starting in the app's own folder, which is created on start. getDir
 * rebuilds two parallel lists, item for row labels and path for full paths, which share one index
 * per row; the adapter uses the clicked position to read both. Tapping a folder descends into it,
 * and back climbs one level through GetUpPath until the storage root, then closes. File rows have
 * a menu to delete or share the file through FileProvider. Tapping a ".s3db" or ".mf" file asks
 * for confirmation and returns its folder and name as the result; other files are handed to
 * App.launchIntentOpenFile.
 */
package cicero.minhasfinancas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.util.Primitives;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Exibe arquivos de backup e pastas<br>
 * Permite enviar ou excluir arquivos e escolher um backup para restaurar
 */
public class ActFileExplorer extends ActBase {

	/**
	 * External storage root; the "root" shortcut row points here and back navigation stops here.
	 */
	private String root;
	private String currentPath;
	private ListView listView;
	private TextView myPath;

	private FileExplorerAdapter adapterFileExplorer;

	/**
	 * item holds labels and path holds full paths at the same indexes; both are replaced with new
	 * lists on each successful getDir.
	 */
	private List<String> item = null;
	private List<String> path = null;
	/**
	 * Folder that back navigation climbs from. It starts at the app folder and follows every
	 * folder the user opens.
	 */
	private String upPath = "";

	/**
	 * Folders come before files; within each group names compare case-insensitively. For example,
	 * folder "Zeta" precedes file "alpha.mf", and files "B.mf" and "a.mf" sort as a.mf, B.mf.
	 */
	Comparator<? super File> filecomparator = new Comparator<File>() {
		public int compare(File file1, File file2) {
			if (file1.isDirectory()) {
				if (file2.isDirectory())
					return String.valueOf(file1.getName().toLowerCase())
							.compareTo(file2.getName().toLowerCase());
				else
					return -1;
			} else {
				if (file2.isDirectory())
					return 1;
				else
					return String.valueOf(file1.getName().toLowerCase())
							.compareTo(file2.getName().toLowerCase());
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_file_explorer_paths);

		linearLayoutFrameAds = (LinearLayout) findViewById(R.id.linearADS);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		myPath = (TextView) findViewById(R.id.path);
		listView = (ListView) this.findViewById(R.id.list);
		root = Environment.getExternalStorageDirectory().getPath();

		currentPath = root;
		// The start folder is the root plus the app name, for example "/r/AppName" when the root
		// is "/r".
		currentPath += "/" + getString(R.string.app_name);
		upPath = currentPath;

		File directory = new File(currentPath);

		// Creating the folder first keeps listFiles in getDir from returning null on a first run;
		// otherwise getDir would return before any adapter is set.
		directory.mkdirs();

		getDir(currentPath);

	}

	@Override
	public void onBackPressed() {
		// At the root, or with an empty upPath, back closes the screen. Otherwise it lists the
		// parent folder and records it as both upPath and currentPath.
		if (!upPath.equals("") && !upPath.equals(root)) {
			String upPath = this.GetUpPath(this.upPath);
			this.upPath = upPath;
			currentPath = upPath;
			getDir(this.upPath);
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The header is set before listing, so it shows dirPath even when listFiles returns null; in
	 * that case the lists and the adapter keep their previous contents.
	 */
	private void getDir(String dirPath) {
		myPath.setText(getString(R.string.local) + " " + dirPath);
		File f = new File(dirPath);
		File[] files = f.listFiles();

		if (files == null)
			return;

		item = new ArrayList<String>();
		path = new ArrayList<String>();

		// Below the root, two rows come first: one jumping to the root and "../" leading to the
		// parent. Both are folders, so tapping them navigates.
		if (!dirPath.equals(root)) {
			item.add(root);
			path.add(root);
			item.add("../");
			path.add(f.getParent());
		}

		Arrays.sort(files, filecomparator);

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			// Hidden or unreadable entries are skipped in both lists together, which keeps labels
			// and paths at matching indexes.
			if (!file.isHidden() && file.canRead()) {
				path.add(file.getPath());
				if (file.isDirectory()) {
					item.add(file.getName() + "/");
				} else {
					item.add(file.getName());
				}
			}
		}

		// The adapter is built on the first successful listing; later listings refill it with the
		// new labels.
		if (adapterFileExplorer == null) {
			adapterFileExplorer = new FileExplorerAdapter(this,
					R.layout.row_file, item);
			listView.setAdapter(adapterFileExplorer);
		} else
			adapterFileExplorer.cleanAndAddAll(item);
	}

	/**
	 * Splits on "/" and rejoins every piece except the last, skipping empty ones. For example,
	 * "/r/A/B" splits into "", "r", "A", "B" and gives "/r/A". The root is returned unchanged.
	 */
	private String GetUpPath(String path) {
		if (!path.equals(root)) {
			String upPathResult = "";
			String[] getPath = path.split("/");

			for (int idx = 0; idx < getPath.length - 1; idx++) {
				if (!getPath[idx].equals(""))
					upPathResult += "/" + getPath[idx];
			}
			return upPathResult;
		} else
			return path;

	}

	/**
	 * Matches the lowercased extension against fixed groups, so "JPG" gives the image icon.
	 * "folder" is the key used for directories, and any unmatched value gives the generic file
	 * icon.
	 */
	public int getImgExtensao(String e) {
		e = e.toLowerCase();
		return // Pastas
		e.equals("folder") ? R.drawable.ic_folder :
		// APK
				e.equals("apk") ? R.drawable.ic_file_apk
				// PDF
						: e.equals("pdf") ? R.drawable.ic__file_pdf
								// DB
								: (e.equals("db") || e.equals("s3db")
										|| e.equals("dbf") || e.equals("mdb")) ? R.drawable.ic_file_db
										// Imgs
										: (e.equals("png") || e.equals("jpg")
												|| e.equals("icon")
												|| e.equals("gif")
												|| e.equals("bmp") || e
													.equals("jpeg")) ? R.drawable.ic_file_img
											// Excel
											: (e.equals("xls") || e
													.equals("xlsx")) ? R.drawable.ic_file_excel
												// Word
												: (e.equals("doc") || e
														.equals("docx")) ? R.drawable.ic_file_word
													// TXt
													: e.equals("txt") ? R.drawable.ic_file_txt
														// CSV
														: e.equals("csv") ? R.drawable.ic_file_csv
															// ZIP
															: (e.equals("zip")
																	|| e.equals("rar") || e
																		.equals("7z")) ? R.drawable.ic_file_zip
																// Audio
																: (e.equals("mp3")
																		|| e.equals("wma")
																		|| e.equals("wav")
																		|| e.equals("aac")
																		|| e.equals("ogg") || e
																			.equals("ac3")) ? R.drawable.ic_file_audio
																	// Video
																	: (e.equals("mpeg")
																			|| e.equals("avi")
																			|| e.equals("mov")
																			|| e.equals("3gp")
																			|| e.equals("rmvb") || e
																				.equals("mkv")) ? R.drawable.ic_file_video
																		// XML
																		: (e.equals("xml") || e
																				.equals("html")) ? R.drawable.ic_file_xml
																			: R.drawable.ic_file;
	}

	/**
	 * Splits a name at its last dot. "x.2.mf" gives name "x.2" and ext "mf"; a name without a dot
	 * keeps ext "", and ".mf" gives an empty name with ext "mf".
	 */
	private class filename {
		String filename_Without_Ext = "";
		String ext = "";

		public filename(String file) {
			int dotposition = file.lastIndexOf(".");
			// Arquivo sem extensão
			if (dotposition < 0) {
				filename_Without_Ext = file;
				return;
			}
			filename_Without_Ext = file.substring(0, dotposition);
			ext = file.substring(dotposition + 1, file.length());
		}

		String getFilename_Without_Ext() {
			return filename_Without_Ext;
		}

		String getExt() {
			return ext;
		}
	}

	private class FileExplorerAdapter extends
			ArrayAdapterMinhasFinancas<String> {

		public FileExplorerAdapter(Context context, int textViewResourceId,
				List<String> arrayList) {
			super(context, textViewResourceId, arrayList);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_file, null);
			}

			// Takes the label from the adapter and the file from path at the same position, so
			// both lists must stay in step.
			String vPath = this.items.get(position);
			final File file = new File(ActFileExplorer.this.path.get(position));
			LocalDateTime date_time = new LocalDateTime(file.lastModified());
			TextView rowText = (TextView) v.findViewById(R.id.rowtext);
			TextView rowTime = (TextView) v.findViewById(R.id.row_time);
			TextView textViewSize = (TextView) v.findViewById(R.id.textViewSize);
			ImageView imgFile = (ImageView) v.findViewById(R.id.imgFile);

			ImageView imageButtonMoreInfo = (ImageView) v
					.findViewById(R.id.imageButtonMoreInfo);

			rowText.setText(vPath);
			rowTime.setText(App.dtFormatMediumMedium.format(date_time.toDate()));

			if (file.isFile()) {
				imageButtonMoreInfo.setVisibility(View.VISIBLE);
				textViewSize.setVisibility(View.VISIBLE);

				textViewSize.setText(String.format("%s%s", Primitives.formatUnitSize(file.length()),
						Primitives.formatUnitData(file.length())));

				// Each file row gets its own popup menu, which captures that row's File.
				imageButtonMoreInfo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						PopupMenu menuParc = new PopupMenu(
								ActFileExplorer.this, view);
						menuParc.inflate(R.menu.file_item);

						menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.excluir:
									final MFDialog mfDialog = new MFDialog(
											ActFileExplorer.this);
									mfDialog.setTextButton1(R.string.sim);
									mfDialog.setTextButton2(R.string.nao);
									mfDialog.setIdIcon(R.drawable.ic_question);
									mfDialog.setTextTitle(R.string.confirmacao);
									String deseja_continuar = App
											.getResourceString(R.string.deletar_arquivo);
									if (!App.getPreferencias().getNomeUsuario().equals(
											"")) {
										deseja_continuar = App.getPreferencias()
												.getNomeUsuario()
												+ ", "
												+ deseja_continuar
														.toLowerCase();
									}
									mfDialog.setTextMessageStr(deseja_continuar);
									mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
										public void onClick(View v) {
											mfDialog.dismiss();

											try {
												file.delete();
												App.showAppMsg(
														ActFileExplorer.this,
														getString(R.string.arquivo_deletado),
														Style.CONFIRM);
												// Lists currentPath again after deleting, so the
												// removed row disappears.
												ActFileExplorer.this
														.getDir(currentPath);
											} catch (Exception except) {
												App.showAppMsg(
														ActFileExplorer.this,
														except.getMessage(),
														Style.ALERT);
											}
										}
									});
									mfDialog.show();
									break;
								case R.id.enviar:
									MimeTypeMap mime = MimeTypeMap
											.getSingleton();
									String ext = MimeTypeMap
											.getFileExtensionFromUrl(file
													.getName());
									String type = mime
											.getMimeTypeFromExtension(ext);
									if (type == null) {
										type = "*/*";
									}
									Intent intent = new Intent(
											Intent.ACTION_SEND);
									intent.setType(type);
									intent.putExtra(Intent.EXTRA_SUBJECT,
											getString(R.string.app_name));
									// The file is shared as a content URI from the provider with
									// authority package name + ".provider". The read grant lets
									// the receiving app open it.
									intent.putExtra(Intent.EXTRA_STREAM,
											FileProvider.getUriForFile(ActFileExplorer.this,
													getPackageName() + ".provider", file));
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(Intent.createChooser(intent,
											getString(R.string.enviar)));
									break;
								default:
									break;
								}
								return false;
							}
						});

						menuParc.show();

					}
				});

				try {
					filename fileEx = new filename(file.getName());

					// A name containing "backup" with ext "s3db", or any ".mf" file, gets the
					// backup icon; everything else gets its extension icon.
					if ((fileEx.getFilename_Without_Ext().contains("backup") && fileEx
							.getExt().equals("s3db")) || fileEx.getExt().equals("mf"))
						imgFile.setImageResource(R.drawable.ic_file_backup);
					else
						imgFile.setImageResource(getImgExtensao(fileEx.getExt()));
				} catch (Exception except) {
					imgFile.setImageResource(getImgExtensao("none"));
				}

			} else if (file.isDirectory()) {
				imgFile.setImageResource(getImgExtensao("folder"));
				imageButtonMoreInfo.setVisibility(View.GONE);
				// INVISIBLE keeps the size view's space, while GONE removes the menu button, so
				// folders offer no delete or share.
				textViewSize.setVisibility(View.INVISIBLE);

			} else {
				// Entries that are neither file nor folder, such as ones deleted since the
				// listing, show no icon.
				imgFile.setVisibility(View.GONE);
			}

			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (file.isDirectory()) {
						// The bound checks guard against a row index that no longer exists after
						// the lists were rebuilt. currentPath follows the listing, so it changes
						// only when the folder can be read.
						if (file.canRead()) {
							if (position < path.size())
								currentPath = path.get(position);
							if (position < path.size())
								upPath = path.get(position);
							if (position < path.size())
								getDir(path.get(position));

						} else {
							final MFDialog MFDialog = new MFDialog(
									ActFileExplorer.this);
							MFDialog.setTextButton1(R.string.ok);
							MFDialog.setIdIcon(R.drawable.ic_alert);
							MFDialog.setTextTitle(R.string.atencao);
							MFDialog.setTextMessageStr(getString(R.string.o_arquivo)
									+ " \""
									+ file.getName()
									+ "\" "
									+ getString(R.string.esta_marcado_readonly));
							MFDialog.show();
						}
					} else {

						filename vfileEx = new filename(file.getName());

						// Restore is offered for any ".s3db" or ".mf" file, whether or not its
						// name contains "backup".
						if (vfileEx.getExt().equals("s3db")
								|| vfileEx.getExt().equals("mf")) {
							final MFDialog MFDialog = new MFDialog(
									ActFileExplorer.this);
							MFDialog.setTextButton1(R.string.sim);
							MFDialog.setTextButton2(R.string.nao);
							MFDialog.setIdIcon(R.drawable.ic_question);
							MFDialog.setTextTitle(R.string.confirmacao);
							String deseja_restaurar = App
									.getResourceString(R.string.deseja_restaurar);
							if (!App.getPreferencias().getNomeUsuario().equals("")) {
								deseja_restaurar = App.getPreferencias()
										.getNomeUsuario()
										+ ", "
										+ deseja_restaurar.toLowerCase();
							}
							MFDialog.setTextMessageStr(deseja_restaurar
									+ " \"" + file.getName() + "\" ?");

							MFDialog.setOnclickListenerButton1(new View.OnClickListener() {
								public void onClick(View v) {
									MFDialog.dismiss();

									// DBPATH is the parent folder with a trailing slash and DBNAME
									// the file name, for example "/r/AppName/Backup/" and "x.mf".
									// RESULT_FIRST_USER marks the result as a restore request.
									Intent data = getIntent();

									data.putExtra("DBPATH", file.getParent()
											+ "/");
									data.putExtra("DBNAME", file.getName());

									setResult(RESULT_FIRST_USER, data);
									finish();
								}
							});
							MFDialog.show();
						} else
							App.launchIntentOpenFile(ActFileExplorer.this, file);
					}

				}
			});

			return v;
		}
	}
}
