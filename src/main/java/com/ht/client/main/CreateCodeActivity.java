/*
 * Shows the "code" extra both as text and as a QR image. bindView reads the extra, and createCode
 * encodes it with ZXing into a bit matrix that is painted pixel by pixel into a bitmap. If
 * encoding fails, the text still shows and the image stays empty.
 */
package com.ht.client.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ht.client.main.base.BaseTitleActivity;

/**
 * 出示券码:把优惠券号或红包号("code")显示为文字和二维码,供商家扫描
 */
public class CreateCodeActivity extends BaseTitleActivity {
	/**
	 * Requested width and height of the QR bitmap, in pixels.
	 */
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_create_code);
		bindView();
	}

	private void bindView() {
		setTitle("券码");
		String code = getIntent().getStringExtra("code");
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(code);
		ImageView ivCode = (ImageView) findViewById(R.id.iv_code);
		try {
			ivCode.setImageBitmap(createCode(code));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成二维码图片,黑色模块白色底
	 */
	private Bitmap createCode(String code) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(code,
				BarcodeFormat.QR_CODE, SIZE, SIZE);
		// The size is read back from the matrix instead of reusing SIZE, so the pixel array always
		// matches what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so pixel (x, y) sits at index y * width + x; for
				// example, (3, 2) in a 400-wide image is index 803.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array has no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
