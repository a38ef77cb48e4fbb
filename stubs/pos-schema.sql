-- Stand-in do banco PostgreSQL do PDV (o esquema é do sistema PDV, não deste projeto):
-- só as tabelas, colunas e sequências que os programas leem e gravam. Pode ser aplicado
-- mais de uma vez (IF NOT EXISTS).

-- ===================== 002_motor (Scanntech) =====================
CREATE SEQUENCE IF NOT EXISTS seq_caixa;
CREATE TABLE IF NOT EXISTS caixa (
    id bigint PRIMARY KEY DEFAULT nextval('seq_caixa'),
    numero integer,
    dt_abertura timestamp,
    dt_fechamento timestamp,
    status boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado boolean NOT NULL DEFAULT false,
    json_envio_scanntech text,
    data_hora_envio_scanntech timestamp,
    erro_envio_scanntech boolean NOT NULL DEFAULT false,
    erro_envio_scanntech_retorno text,
    scanntech_erro_400 boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS seq_venda;
CREATE TABLE IF NOT EXISTS venda (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda'),
    idcaixa bigint REFERENCES caixa (id),
    dt_venda timestamp,
    estado_venda varchar(30),
    valor_desconto numeric(20, 5) DEFAULT 0,
    valor_acrescimento numeric(20, 5) DEFAULT 0,
    valor_liquido numeric(20, 5) DEFAULT 0,
    valor_total_taxa_pagamento numeric(20, 5) DEFAULT 0,
    cpf_cnpj_cliente varchar(20),
    scanntech_promocao boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado_cancelada boolean NOT NULL DEFAULT false,
    erro_envio_scanntech boolean NOT NULL DEFAULT false,
    scanntech_erro_reenvio boolean NOT NULL DEFAULT false,
    scanntech_erro_400 boolean NOT NULL DEFAULT false,
    erro_envio_scanntech_retorno text,
    json_envio_scanntech text,
    json_envio_cancelamento_scanntech text,
    data_hora_envio_scanntech timestamp,
    data_hora_envio_cancelamento_scanntech timestamp
);

CREATE TABLE IF NOT EXISTS tipo_pagamento (
    id bigint PRIMARY KEY,
    nome varchar(100),
    scanntech_idpagamento bigint
);

CREATE SEQUENCE IF NOT EXISTS seq_produto;
CREATE TABLE IF NOT EXISTS produto (
    id bigint PRIMARY KEY DEFAULT nextval('seq_produto'),
    codigo varchar(60),
    scanntech_idpromocao bigint,
    scanntech_promocao_ativa boolean NOT NULL DEFAULT false,
    scanntech_promocao_leve_pague boolean NOT NULL DEFAULT false,
    scanntech_promocao_preco_fixo boolean NOT NULL DEFAULT false,
    scanntech_promocao_porcentagem boolean NOT NULL DEFAULT false,
    scanntech_promocao_pagamento boolean NOT NULL DEFAULT false,
    scanntech_promocao_preco numeric(20, 10) DEFAULT 0,
    scanntech_promocao_leva numeric(20, 10) DEFAULT 0,
    scanntech_promocao_paga numeric(20, 10) DEFAULT 0,
    scanntech_promocao_desconto_percentual numeric(20, 10) DEFAULT 0,
    scanntech_promocao_combos numeric(20, 10) DEFAULT 0
);

CREATE SEQUENCE IF NOT EXISTS seq_venda_produto;
CREATE TABLE IF NOT EXISTS venda_produto (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda_produto'),
    idvenda bigint REFERENCES venda (id),
    idproduto bigint,
    codigo varchar(60),
    descricao varchar(200),
    quantidade numeric(20, 5),
    preco_unidade numeric(20, 5),
    valor_acrescimo numeric(20, 5) DEFAULT 0,
    valor_desconto numeric(10, 5) DEFAULT 0,
    scanntech_promocao_desconto numeric(20, 5) DEFAULT 0,
    valor_total_processado numeric(20, 5),
    scanntech_promocao boolean NOT NULL DEFAULT false,
    scanntech_idpromocao bigint
);

CREATE SEQUENCE IF NOT EXISTS seq_venda_pagamento;
CREATE TABLE IF NOT EXISTS venda_pagamento (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda_pagamento'),
    idvenda bigint REFERENCES venda (id),
    idtipo_pagamento bigint,
    scanntech_idpagamento bigint,
    valor numeric(20, 5),
    valor_taxa numeric(20, 5) DEFAULT 0,
    card_bin varchar(10),
    codigo_autorizacao_cartao varchar(60),
    card_first_six_digits varchar(6),
    card_last_four_digits varchar(4)
);

CREATE TABLE IF NOT EXISTS empresa (
    id bigint PRIMARY KEY,
    razao_social varchar(200),
    cnpj varchar(20)
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao (
    id bigint PRIMARY KEY,
    idscanntech bigint,
    descricao text,
    titulo text,
    tipo varchar(40),
    autor_descricao text,
    quantidade numeric(20, 10),
    nome text,
    codigo varchar(60),
    beneficios text,
    preco numeric(20, 10),
    desconto numeric(20, 10),
    paga numeric(20, 10),
    vingencia_inicio timestamp,
    vingencia_fim timestamp,
    data_cadastro timestamp,
    data_inativacao timestamp,
    limite_promocacao_por_ticket bigint,
    ativa boolean NOT NULL DEFAULT false,
    por_pagamento boolean NOT NULL DEFAULT false,
    codigo_tipo_pagamento integer NOT NULL DEFAULT 0,
    tipo_pag_credito boolean NOT NULL DEFAULT false,
    tipo_pag_debito boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_tipo_pagamento_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao_tipo_pagamento (
    id bigint PRIMARY KEY,
    idscanntech_promocao bigint REFERENCES scanntech_promocao (id),
    codigo_tipo_pago integer NOT NULL DEFAULT 0,
    descricao text,
    tipo_pag_credito boolean NOT NULL DEFAULT false,
    tipo_pag_debito boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_tipo_pagamento_bin_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao_tipo_pagamento_bin (
    id bigint PRIMARY KEY,
    idscanntech_promocao_tipo_pagamento bigint REFERENCES scanntech_promocao_tipo_pagamento (id),
    bin varchar(10)
);

CREATE SEQUENCE IF NOT EXISTS scanntech_reenvio_sequence;
CREATE TABLE IF NOT EXISTS scanntech_reenvio (
    id bigint PRIMARY KEY,
    codigo_caixa integer,
    tipo varchar(30),
    data_registro date,
    reenviado boolean NOT NULL DEFAULT false,
    reenviado_scanntech boolean NOT NULL DEFAULT false,
    reenviado_scanntech_confirmado_caixa boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_caixa_envio_registro_sequence;
CREATE TABLE IF NOT EXISTS scanntech_caixa_envio_registro (
    id bigint PRIMARY KEY,
    idcaixa bigint,
    quantidade_movimento bigint,
    quantidade_cancelamento bigint,
    total_movimento numeric(20, 10),
    total_cancelamento numeric(20, 10),
    data date,
    json text,
    reenviar boolean NOT NULL DEFAULT false
);
