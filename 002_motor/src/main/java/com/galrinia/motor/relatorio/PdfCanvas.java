/*
 * Builds a paged PDF report on top of PDFBox, keeping one open content stream for the current page
 * and a cursor y that starts below the top margin and moves down as text, rules, boxes and tables
 * are drawn. Each writing method checks the remaining room against the bottom limit (margin plus
 * footer band) and calls novaPagina, which closes the previous stream before opening a new page.
 * All text passes through seguro to keep only WinAnsi-range characters; ajustar truncates with an
 * ellipsis and quebrar wraps. salvar must come after all drawing: it closes the last stream,
 * reopens every page in append mode to stamp the footer and "Página i de n", then writes the file.
 */
package com.galrinia.motor.relatorio;

import java.awt.Color;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Pequena camada de desenho sobre o PDFBox, adaptada para relatórios
 * tabulares: quebra de página automática, linhas, retângulos coloridos
 * (cabeçalho de grupo, linhas destacadas), quebra de texto e tabelas.
 *
 * O {@link PDPageContentStream} da página atual é mantido aberto entre chamadas.
 */
public class PdfCanvas implements Closeable {

	public static final PDFont NORMAL = PDType1Font.HELVETICA;
	public static final PDFont NEGRITO = PDType1Font.HELVETICA_BOLD;
	public static final PDFont MONO = PDType1Font.COURIER;

	// paleta usada nos relatórios
	public static final Color CINZA_CLARO = new Color(240, 240, 240);
	public static final Color VERDE_CLARO = new Color(226, 243, 228);
	public static final Color VERMELHO_CLARO = new Color(253, 222, 222);
	public static final Color AMARELO_CLARO = new Color(255, 243, 205);

	/**
	 * Margin applied to the left, right and top; with RODAPE the lowest usable y is 32 + 26 = 58
	 * pt.
	 */
	private static final float MARGEM = 32f;
	/**
	 * Extra band kept free above the bottom margin for the footer drawn by salvar, whose rule sits
	 * at 44 pt and text baseline at 35 pt.
	 */
	private static final float RODAPE = 26f;

	private final PDDocument documento = new PDDocument();
	private final PDRectangle tamanho;
	private final String rodape;
	/**
	 * Stream of the current page; it is null only after salvar or close.
	 */
	private PDPageContentStream conteudo;
	/**
	 * Cursor in PDF coordinates (origin bottom-left), so moving down the page means decreasing it.
	 */
	private float y;

	public PdfCanvas(PDRectangle tamanho, String rodape) {
		this.tamanho = tamanho;
		this.rodape = rodape;
		// The first page is opened here, so drawing calls have a stream as soon as the canvas
		// exists.
		novaPagina();
	}

	public float esquerda() {
		return MARGEM;
	}

	public float largura() {
		// Usable width between the side margins, e.g. 595 pt page width gives 531 pt.
		return tamanho.getWidth() - 2 * MARGEM;
	}

	public float getY() {
		return y;
	}

	public void descer(float altura) {
		y -= altura;
	}

	public void novaPagina() {
		// The previous page's stream is closed first so its operators are written out before the
		// next page is started.
		fecharConteudo();
		PDPage pagina = new PDPage(tamanho);
		documento.addPage(pagina);

		try {
			conteudo = new PDPageContentStream(documento, pagina);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// On an 842-pt-tall page the cursor restarts at 810.
		y = tamanho.getHeight() - MARGEM;
	}

	/**
	 * Abre uma nova página se não houver {@code altura} pontos disponíveis.
	 */
	public void garantirEspaco(float altura) {
		// Example: y = 70 and altura = 14.5 leaves 55.5, below the 58-pt limit, so a page break
		// happens.
		if (y - altura < MARGEM + RODAPE) {
			novaPagina();
		}
	}

	public void texto(String texto, float x, float yTexto, PDFont fonte, float tamanhoFonte, Color cor) {
		try {
			// Each call opens and ends its own text object, so newLineAtOffset positions the text
			// absolutely at (x, yTexto) and the fill color applies to the glyphs.
			conteudo.beginText();
			conteudo.setNonStrokingColor(cor);
			conteudo.setFont(fonte, tamanhoFonte);
			conteudo.newLineAtOffset(x, yTexto);
			conteudo.showText(seguro(texto));
			conteudo.endText();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Escreve uma linha de texto (trunca se exceder a largura) e desce o cursor. */
	public void linhaTexto(String texto, PDFont fonte, float tamanhoFonte) {
		linhaTexto(texto, fonte, tamanhoFonte, Color.BLACK);
	}

	public void linhaTexto(String texto, PDFont fonte, float tamanhoFonte, Color cor) {
		// Band height is 1.45 times the font size (14.5 pt for 10 pt); the baseline sits 0.3 times
		// the size above the band's bottom to leave room for descenders.
		float altura = tamanhoFonte * 1.45f;
		garantirEspaco(altura);
		y -= altura;
		texto(ajustar(texto, fonte, tamanhoFonte, largura()), MARGEM, y + tamanhoFonte * 0.3f, fonte, tamanhoFonte,
				cor);
	}

	/** Escreve um parágrafo quebrando em quantas linhas forem necessárias. */
	public void paragrafo(String texto, PDFont fonte, float tamanhoFonte) {
		// Each wrapped line goes through linhaTexto, so page breaks are checked line by line.
		quebrar(texto, fonte, tamanhoFonte, largura()).forEach(l -> linhaTexto(l, fonte, tamanhoFonte));
	}

	/** Escreve um título azul com traço abaixo. */
	public void titulo(String texto) {
		// Reserves 40 pt, more than the 8 + 18.85 + 6 pt the title takes, so a title is not left
		// alone at the foot of a page.
		garantirEspaco(40f);
		y -= 8f;
		linhaTexto(texto, NEGRITO, 13f, new Color(20, 60, 120));
		// The rule is drawn 2 pt below the bottom of the title band.
		linha(MARGEM, y - 2, MARGEM + largura(), y - 2, new Color(20, 60, 120));
		y -= 6f;
	}

	/**
	 * yBase is the bottom edge; the fill color set here stays current until the next texto sets
	 * its own color.
	 */
	public void retangulo(float x, float yBase, float w, float h, Color preenchimento) {
		try {
			conteudo.setNonStrokingColor(preenchimento);
			conteudo.addRect(x, yBase, w, h);
			conteudo.fill();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void linha(float x1, float y1, float x2, float y2, Color cor) {
		try {
			conteudo.setStrokingColor(cor);
			// All rules share a fixed 0.6-pt stroke width.
			conteudo.setLineWidth(0.6f);
			conteudo.moveTo(x1, y1);
			conteudo.lineTo(x2, y2);
			conteudo.stroke();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Desenha uma tabela com cabeçalho repetido em cada página.
	 *
	 * @param proporcoes largura relativa de cada coluna
	 * @param corDaLinha recebe o índice da linha e devolve a cor de fundo
	 *                   (ou {@code null} para não pintar)
	 */
	public void tabela(String[] cabecalho, float[] proporcoes, List<String[]> linhas, float tamanhoFonte,
			IntFunction<Color> corDaLinha) {
		// Column widths are each proportion's share of the usable width, so the proportions must
		// sum to a positive number; e.g. {2, 1, 1} over 531 pt gives 265.5, 132.75 and 132.75.
		float soma = (float) IntStream.range(0, proporcoes.length).mapToDouble(i -> proporcoes[i])
				.sum();

		float[] larguras = new float[proporcoes.length];

		IntStream.range(0, proporcoes.length)
				.forEach(i -> larguras[i] = largura() * proporcoes[i] / soma);

		// Row height is 1.7 times the font size, e.g. 13.6 pt for 8 pt text.
		float altura = tamanhoFonte * 1.7f;

		// O cabeçalho só começa a tabela onde cabe com a primeira linha.
		if (y - 2 * altura < MARGEM + RODAPE) {
			novaPagina();
		}
		cabecalhoTabela(cabecalho, larguras, altura, tamanhoFonte);

		// Every row first checks its own room; a break repeats the header so each page of the
		// table starts with column titles.
		IntStream.range(0, linhas.size()).forEach(i -> {
			if (y - altura < MARGEM + RODAPE) {
				novaPagina();
				cabecalhoTabela(cabecalho, larguras, altura, tamanhoFonte);
			}

			y -= altura;

			// The index passed to corDaLinha is the 0-based position in linhas, allowing striping
			// such as i % 2; a null function or null color leaves the row unpainted.
			Color fundo = corDaLinha != null ? corDaLinha.apply(i) : null;

			if (fundo != null) {
				// The background is filled before the cell text so the text is painted on top.
				retangulo(MARGEM, y, largura(), altura, fundo);
			}

			celulas(linhas.get(i), larguras, NORMAL, tamanhoFonte, altura);
		});

		// Leaves a 4-pt gap below the table.
		y -= 4f;
	}

	private void cabecalhoTabela(String[] cabecalho, float[] larguras, float altura, float tamanhoFonte) {
		y -= altura;
		retangulo(MARGEM, y, largura(), altura, new Color(215, 225, 240));
		celulas(cabecalho, larguras, NEGRITO, tamanhoFonte, altura);
	}

	/**
	 * Cells with no value print empty and values beyond the column count are ignored; the 2-pt
	 * offset and 4-pt narrower width give 2 pt of padding on each side.
	 */
	private void celulas(String[] valores, float[] larguras, PDFont fonte, float tamanhoFonte, float altura) {
		float x = MARGEM;

		for (int i = 0; i < larguras.length; i++) {
			String valor = i < valores.length ? valores[i] : "";
			// Vertically centres the text in the row plus 1.5 pt, e.g. 8-pt text in a 13.6-pt row
			// sits 4.3 pt above the row bottom.
			texto(ajustar(valor, fonte, tamanhoFonte, larguras[i] - 4f), x + 2f,
					y + (altura - tamanhoFonte) / 2f + 1.5f, fonte, tamanhoFonte, Color.BLACK);
			x += larguras[i];
		}
	}

	public float larguraTexto(String texto, PDFont fonte, float tamanhoFonte) {
		try {
			// PDFont widths are in thousandths of an em, so a width of 2500 at 10 pt is 25 pt.
			return fonte.getStringWidth(seguro(texto)) / 1000f * tamanhoFonte;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Fecha o conteúdo da última página, grava o rodapé em todas e salva o arquivo. */
	public void salvar(File arquivo) throws IOException {
		fecharConteudo();

		int total = documento.getNumberOfPages();

		for (int i = 0; i < total; i++) {
			// The last argument resets the graphics state by wrapping the page's earlier content,
			// so colors or transforms left by it do not affect the footer.
			try (PDPageContentStream c = new PDPageContentStream(documento, documento.getPage(i),
					PDPageContentStream.AppendMode.APPEND, true, true)) {

				// Pointing conteudo at the footer stream lets linha and texto draw into it;
				// try-with-resources closes it for each page.
				conteudo = c;
				linha(MARGEM, RODAPE + 18, MARGEM + largura(), RODAPE + 18, Color.GRAY);
				// The footer text is truncated 80 pt short of full width to leave room for the
				// right-aligned page number.
				texto(ajustar(rodape, NORMAL, 7, largura() - 80), MARGEM, RODAPE + 9, NORMAL, 7, Color.DARK_GRAY);

				String pagina = "Página " + (i + 1) + " de " + total;
				texto(pagina, MARGEM + largura() - larguraTexto(pagina, NORMAL, 7), RODAPE + 9, NORMAL, 7,
						Color.DARK_GRAY);
			}
		}

		// Cleared so that close does not try to close the already closed footer stream.
		conteudo = null;
		documento.save(arquivo);
	}

	@Override
	public void close() throws IOException {
		// After salvar the stream is already null, so only the document is closed.
		fecharConteudo();
		documento.close();
	}

	private void fecharConteudo() {
		if (conteudo != null) {
			try {
				conteudo.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Clearing the field makes repeated calls do nothing.
			conteudo = null;
		}
	}

	/**
	 * Returns the text unchanged when it fits; otherwise drops trailing characters until text plus
	 * "..." fits, always keeping at least one character, so a very narrow column can still get an
	 * overlong result; null or empty text gives "".
	 */
	private String ajustar(String texto, PDFont fonte, float tamanhoFonte, float larguraMaxima) {
		if (larguraMaxima <= 0) {
			return "";
		}
		String s = seguro(texto);

		if (larguraTexto(s, fonte, tamanhoFonte) <= larguraMaxima) {
			return s;
		}
		while (s.length() > 1 && larguraTexto(s + "...", fonte, tamanhoFonte) > larguraMaxima) {
			s = s.substring(0, s.length() - 1);
		}
		return s + "...";
	}

	private List<String> quebrar(String texto, PDFont fonte, float tamanhoFonte, float larguraMaxima) {
		// Line breaks are kept for splitting, and the -1 limit keeps trailing empty lines, e.g.
		// "a\n\nb" gives "a", "" and "b"; a carriage return becomes a space.
		return Arrays.stream(seguro(texto, true).split("\n", -1))
				.flatMap(linha -> quebrarLinha(linha, fonte, tamanhoFonte, larguraMaxima).stream())
				.collect(Collectors.toList());
	}

	/** Quebra uma linha em palavras, cortando à força palavras maiores que a largura. */
	private List<String> quebrarLinha(String linha, PDFont fonte, float tamanhoFonte, float larguraMaxima) {
		List<String> partes = new ArrayList<>();
		String resto = linha;

		while (larguraTexto(resto, fonte, tamanhoFonte) > larguraMaxima) {
			int corte = resto.length();

			// Shrinks from the full length to the longest prefix that fits, never below one
			// character, so each pass consumes text.
			while (corte > 1 && larguraTexto(resto.substring(0, corte), fonte, tamanhoFonte) > larguraMaxima) {
				corte--;
			}

			int espaco = resto.lastIndexOf(' ', corte - 1);
			// Prefers breaking after the last space only when it lies past half of that prefix;
			// e.g. a 20-character prefix with a space at 12 cuts at 13, but a space at 5 forces a
			// hard cut at 20.
			corte = espaco > corte / 2 ? espaco + 1 : corte;

			partes.add(resto.substring(0, corte));
			resto = resto.substring(corte);
		}

		partes.add(resto);
		return partes;
	}

	/** Mantém apenas caracteres suportados pela fonte padrão (WinAnsi) e descarta quebras. */
	private static String seguro(String texto) {
		return seguro(texto, false);
	}

	private static String seguro(String texto, boolean manterQuebras) {
		if (texto == null) {
			return "";
		}

		// Tabs, carriage returns and, unless manterQuebras, line feeds become spaces; any other
		// char outside 32–126 and 160–255 becomes '?', so a character outside the BMP yields two
		// '?'.
		return texto.chars().map(c -> c == '\t' || c == '\n' && !manterQuebras || c == '\r' ? ' ' : c)
				.map(c -> c == '\n' || c >= 32 && c <= 126 || c >= 160 && c <= 255 ? c : '?')
				.collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
	}
}
